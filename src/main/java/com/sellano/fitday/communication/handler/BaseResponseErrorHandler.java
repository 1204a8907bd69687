/*
 * Decides which RestTemplate replies count as errors and routes each error to a handler chosen by
 * status code. The constructor fills a status-to-handler map; hasError flags any status other than
 * OK or ACCEPTED, and handleError then runs the matching handler. If no handler matches, the reply
 * goes to Spring's DefaultResponseErrorHandler instead.
 */
package com.sellano.fitday.communication.handler;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;

public class BaseResponseErrorHandler implements ResponseErrorHandler {
	
	private final String LOG_TAG = BaseResponseErrorHandler.class.getSimpleName();
	
	/**
	 * Keyed by each handler's own status, so one status has one handler; registering a second
	 * handler for the same status replaces the first.
	 */
	private final Map<HttpStatus, ErrorHandler> mapHandlers = new HashMap<HttpStatus, ErrorHandler>();

	private final DefaultResponseErrorHandler defaultHandler = new DefaultResponseErrorHandler();
	
	/**
	 * Six handlers are registered here, and process can only dispatch to these.
	 */
	public BaseResponseErrorHandler() {
		registerErrorHandler(new ForbiddenHandler());
		registerErrorHandler(new BadRequestHandler());
		registerErrorHandler(new NotFoundHandler());
		registerErrorHandler(new UnauthorizedHandler());
		registerErrorHandler(new BadGatewayHandler());
		registerErrorHandler(new InternalServerErrorHandler());
	}

	@Override
	public void handleError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		process(clientHttpResponse);
	}

	@Override
	public boolean hasError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		boolean hasError = false;
		if (isError(clientHttpResponse.getStatusCode())) {
			hasError = true;
			Log.d(LOG_TAG, "Status code : " + clientHttpResponse.getStatusCode());
			Log.d(LOG_TAG, "Response : " + clientHttpResponse.getStatusText());
		}
		return hasError;
	}
	
	/**
	 * Only OK and ACCEPTED pass; CREATED, NO_CONTENT and 3xx replies are all flagged as errors
	 * too.
	 */
	private boolean isError(HttpStatus status) {
		boolean isError = false;
		switch (status) {
		case ACCEPTED:
		case OK:
			break;
		default:
			isError = true;
		}
		return isError;
	}

	private void registerErrorHandler(ErrorHandler handler) {
		mapHandlers.put(handler.getHttpStatusCode(), handler);
	}
	
	/**
	 * For example, a 204 is flagged by hasError but has no handler; DefaultResponseErrorHandler
	 * only reports 4xx and 5xx, so the 204 is just logged and the call goes on.
	 */
	private void process(ClientHttpResponse clientHttpResponse) throws IOException {
		if (mapHandlers.containsKey(clientHttpResponse.getStatusCode())) {
			mapHandlers.get(clientHttpResponse.getStatusCode()).handleError(clientHttpResponse);
		}else {
			Log.d(LOG_TAG, "No handler found for HTTP error code " + clientHttpResponse.getStatusCode());
			// any other client or server error ends the call as RestTemplate's own handler ends it
			if (defaultHandler.hasError(clientHttpResponse)) {
				defaultHandler.handleError(clientHttpResponse);
			}
		}
	}

}
