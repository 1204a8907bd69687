/*
 * Server-error exception that keeps the server's own error text apart from the main message. The
 * message constructor stores both, while the wrapping constructor leaves serverErrorMessage null
 * until setServerErrorMessage is called.
 */
package com.sellano.fitday.communication.exception;

public class InternalServerException extends FitDayException {

	private static final long serialVersionUID = -5502079145332458752L;

	private String serverErrorMessage;

	public InternalServerException(String mainMessage, String serverErrorMessage) {
		super(mainMessage);
		this.serverErrorMessage = serverErrorMessage;
	}

	public InternalServerException(Exception ex) {
		super(ex);
	}

	public String getServerErrorMessage() {
		return serverErrorMessage;
	}

	public void setServerErrorMessage(String serverErrorMessage) {
		this.serverErrorMessage = serverErrorMessage;
	}
}
