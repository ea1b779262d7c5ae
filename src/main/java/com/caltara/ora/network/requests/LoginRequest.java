/*
 * Authenticates a user with a POST and turns the reply into the session data the callback needs.
 * Unlike the other requests in this package, the sent OraJsonRequest is kept in a field, because
 * the success listener passes its response headers to RegistrationParser together with the JSON
 * body. The parser's status decides between onLoginSuccess, which gets id, name, email, phone, JWT
 * token, user tag and subscription status, and onLoginFail with the server's message. HTTP error
 * bodies are parsed for a message, and the code falls back to the generic server-error string.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.UserTag;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.RegistrationParser;
import com.caltara.ora.network.parsers.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with phone number and password; the number goes in the URL and the password in the
 * POST body.
 */
public class LoginRequest {

    /**
     * Assigned only by execute and read by the success listener, so a reply is handled against
     * whichever request execute created last.
     */
    private OraJsonRequest request;
    private final Callback callback;
    private final RequestTag tag;
    private final JSONObject body;
    private final String url;

    public LoginRequest(String phoneNumber, String password, Callback callback, RequestTag tag) {
        this.body = Endpoints.getLoginBody(password);
        this.url = Endpoints.getLoginUrl(phoneNumber);
        this.callback = callback;
        this.tag = tag;
    }

    public void execute() {
        // Stored before sending so the listener can read headers from this same request object
        // when the reply arrives.
        request = new OraJsonRequest(Request.Method.POST, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Headers are passed alongside the body, so the parser works from both parts of
                // the reply.
                RegistrationParser parser = new RegistrationParser(response, request.getResponseHeaders());
                parser.parse();
                if(parser.isSuccess()) {
                    // The order is email before phone, then token, user tag and subscription
                    // status, matching the Callback signature.
                    callback.onLoginSuccess(
                            parser.getId(),
                            parser.getName(),
                            parser.getEmail(),
                            parser.getPhoneNumber(),
                            parser.getJwtToken(),
                            parser.getUserTag(),
                            parser.getSubscriptionStatus());
                } else {
                    callback.onLoginFail(parser.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onLoginFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // A null networkResponse, as on a timeout, skips parsing and reports the generic
            // message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    callback.onLoginFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onLoginFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onLoginFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public interface Callback {
        void onLoginSuccess(String id, String name, String email, String phone, String jwtToken, UserTag tag, SubscriptionStatus subscriptionStatus);
        void onLoginFail(String reason);
    }
}
