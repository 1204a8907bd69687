/*
 * Unchecked exception with no message; it is not a FitDayException, so handlers catching that type
 * skip it.
 */
package com.sellano.fitday.communication.exception;

public class NotFoundException extends RuntimeException {

	private static final long serialVersionUID = -2284249385321929811L;
}
