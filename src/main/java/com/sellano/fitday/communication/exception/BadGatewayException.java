/*
 * FitDay exception for bad gateway failures, built from a message or by wrapping another
 * exception.
 */
package com.sellano.fitday.communication.exception;

public class BadGatewayException extends FitDayException {

	private static final long serialVersionUID = 7330303631560453814L;

	public BadGatewayException(String detailMessage) {
		super(detailMessage);
	}

	public BadGatewayException(Exception ex) {
		super(ex);
	}
}
