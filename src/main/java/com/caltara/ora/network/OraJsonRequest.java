/*
 * Extends Volley's JSON object request only to remember the response headers.
 */
package com.caltara.ora.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON request that keeps the headers of its response, read by the login parser.
 */
public class OraJsonRequest extends JsonObjectRequest {

    private Map<String, String> responseHeaders;

    public OraJsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Set on Volley's network thread when a response is parsed; it is null before that, or if
        // no response came.
        responseHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }

    /**
     * Meaningful only once a response has been parsed.
     */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
