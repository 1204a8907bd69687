/*
 * Handles one HTTP status: getHttpStatusCode gives the map key, and handleError runs for replies
 * with that status.
 */
package com.sellano.fitday.communication.handler;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public interface ErrorHandler {
	
	void handleError(ClientHttpResponse clientHttpResponse) throws IOException;
	
	HttpStatus getHttpStatusCode();

}
