/*
 * Turns an HTTP 400 reply into a BadRequestException; BaseResponseErrorHandler looks this handler
 * up by the status from getHttpStatusCode.
 */
package com.sellano.fitday.communication.handler;

import com.sellano.fitday.communication.exception.BadRequestException;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class BadRequestHandler implements ErrorHandler {
	
	private final HttpStatus errorCode = HttpStatus.BAD_REQUEST;

	@Override
	public void handleError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		// Thrown with no message, and the body is never read.
		throw new BadRequestException();
	}

	@Override
	public HttpStatus getHttpStatusCode() {
		return errorCode;
	}

}
