/*
 * Turns a 500 reply into an InternalServerException that carries the status text and the
 * errorMessage field of the JSON body; getHttpStatusCode names the status that this handler
 * serves.
 */
package com.sellano.fitday.communication.handler;

import com.sellano.fitday.communication.exception.InternalServerException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class InternalServerErrorHandler implements ErrorHandler {

	private final HttpStatus errorCode = HttpStatus.INTERNAL_SERVER_ERROR;

	@Override
	public void handleError(ClientHttpResponse clientHttpResponse)
			throws IOException {
		String response = readInputStreamAsString(clientHttpResponse.getBody());
		String serverErrorMessage = "";
		try {
			JSONObject jObject = new JSONObject(response);
			// optString yields an empty string when the key is missing, so the exception still
			// gets a message argument.
			serverErrorMessage = jObject.optString("errorMessage");
		} catch (JSONException e) {
			// A body that isn't a JSON object is printed and left out of the exception.
			e.printStackTrace();
		}

		// This always throws, so the RestTemplate call that received the 500 ends with this
		// exception.
		throw new InternalServerException(clientHttpResponse.getStatusText(), serverErrorMessage);
	}

	@Override
	public HttpStatus getHttpStatusCode() {
		return errorCode;
	}

	
	/**
	 * Reads one byte at a time until the end of the stream, with the buffer sparing a raw read per
	 * byte; toString decodes with the platform's default charset, and the stream is not closed
	 * here.
	 */
	private String readInputStreamAsString(InputStream in)
			throws IOException {

		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int result = bis.read();
		while (result != -1) {
			buf.write(result);
			result = bis.read();
		}
		return buf.toString();
	}
}
