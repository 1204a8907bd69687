/*
 * Callbacks reporting a load's start, its finish (optionally with result and request type), or an
 * Exception.
 */
package com.sellano.fitday.services;

public interface LoadingListener {
    void loadStart();

    void loadFinish();

    void loadFinishWithResult(Object result);

    void loadFinishWithResult(Object result, int requestType);

    void loadError(Exception e);
}
