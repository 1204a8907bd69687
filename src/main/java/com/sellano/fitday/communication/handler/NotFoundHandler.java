/*
 * Turns an HTTP 404 reply into a NotFoundException, which BaseResponseErrorHandler raises when it
 * finds this handler under that status.
 */
package com.sellano.fitday.communication.handler;

import com.sellano.fitday.communication.exception.NotFoundException;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class NotFoundHandler implements ErrorHandler{
	
	private final HttpStatus errorCode = HttpStatus.NOT_FOUND;

	@Override
	public void handleError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		// Thrown with no message, and the body is ignored.
		throw new NotFoundException();
	}

	@Override
	public HttpStatus getHttpStatusCode() {
		return errorCode;
	}

}
