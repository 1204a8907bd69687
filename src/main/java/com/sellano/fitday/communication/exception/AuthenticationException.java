/*
 * Authentication failure; as the cause of an uncaught exception, it makes the application open the
 * log-in screen.
 */
package com.sellano.fitday.communication.exception;

public class AuthenticationException extends FitDayException {

	private static final long serialVersionUID = -5502079145332458752L;

	public AuthenticationException(String detailMessage) {
		super(detailMessage);
	}

	public AuthenticationException(Exception ex) {
		super(ex);
	}
}
