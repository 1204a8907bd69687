/*
 * Turns an HTTP 502 reply into a BadGatewayException; BaseResponseErrorHandler files it under the
 * status from getHttpStatusCode and calls handleError only for that status.
 */
package com.sellano.fitday.communication.handler;

import com.sellano.fitday.communication.exception.BadGatewayException;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class BadGatewayHandler implements ErrorHandler {
	
	private final HttpStatus errorCode = HttpStatus.BAD_GATEWAY;

	@Override
	public void handleError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		// Throws without reading the body, so the caller gets only this fixed message.
		throw new BadGatewayException("BadGateway error");
	}

	@Override
	public HttpStatus getHttpStatusCode() {
		return errorCode;
	}

}
