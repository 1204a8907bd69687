/*
 * Turns a 401 reply into an AuthenticationException without reading the body, so the call that
 * received it ends with that exception; getHttpStatusCode names the status this handler serves.
 */
package com.sellano.fitday.communication.handler;

import com.sellano.fitday.communication.exception.AuthenticationException;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class UnauthorizedHandler implements ErrorHandler {
	
	private final HttpStatus errorCode = HttpStatus.UNAUTHORIZED;

	@Override
	public void handleError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		throw new AuthenticationException("Authentication error");
	}

	@Override
	public HttpStatus getHttpStatusCode() {
		return errorCode;
	}

}
