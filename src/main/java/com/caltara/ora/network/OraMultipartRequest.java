/*
 * A Volley POST request whose body is a byte array built beforehand and sent with a multipart
 * content type naming its boundary; the reply is decoded as UTF-8 text and passed to the listener.
 */
package com.caltara.ora.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * Posts a prepared multipart body and hands on the reply as text.
 */
public class OraMultipartRequest extends Request<String> {

    private final byte[] body;
    private final String boundary;
    private final Response.Listener<String> listener;

    public OraMultipartRequest(String url, byte[] body, String boundary, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.boundary = boundary;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        // The boundary here must be the one used to build the body, or the server cannot split the
        // parts.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are parsed from the reply, so Volley's cache rules apply as they do for
        // its own requests.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
