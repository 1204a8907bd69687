package com.sellano.fitday.domain;

/**
 * The status the server puts in a reply body: response code, and for a failure its error code
 * and message.
 */
public class StatusCodes {

    private int response;
    private int error;
    private String message;

    public StatusCodes() {
    }

    public StatusCodes(int response, int error) {
        this.response = response;
        this.error = error;
    }

    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
