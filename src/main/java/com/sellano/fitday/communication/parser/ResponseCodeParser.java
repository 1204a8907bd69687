/*
 * Reads a status response into StatusCodes and never throws JSONException. Any JSONException leads
 * to a fallback built from 500 and 0.
 */
package com.sellano.fitday.communication.parser;

import com.sellano.fitday.domain.StatusCodes;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCodeParser {

    public StatusCodes parse(final String value) {
        StatusCodes codes;
        try {
            JSONObject json = new JSONObject(value);
            codes = new StatusCodes();
            // getString then Integer.parseInt: a value that is not an integer throws
            // NumberFormatException, which the JSONException catch does not handle.
            codes.setResponse(Integer.parseInt(json.getString("response_code")));
            // For any code other than 200, "code" and "message" are required. If either is
            // missing, the catch replaces the partly filled object with the fallback.
            if(codes.getResponse() != 200) {
                codes.setError(Integer.parseInt(json.getString("code")));
                codes.setMessage(json.getString("message"));
            }
        } catch (JSONException e) {
            codes = new StatusCodes(500, 0);
        }
        return codes;
    }
}
