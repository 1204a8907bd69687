/*
 * Unchecked base for the communication errors, so callers need not declare them; subclasses pass
 * either a message or a cause.
 */
package com.sellano.fitday.communication.exception;

public class FitDayException extends RuntimeException {

    private static final long serialVersionUID = -7578529437970475705L;

    public FitDayException(String detailMessage) {
        super(detailMessage);
    }

    public FitDayException(Throwable throwable) {
        super(throwable);
    }
}
