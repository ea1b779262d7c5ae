/*
 * Fetches the profile of a user with a body-less GET sent through NetworkManager under the
 * caller's tag. ProfileParser turns a 2xx reply into id, name, phone, email and subscription
 * status. These reach the callback only when the reply's own status says success; otherwise the
 * parser's message goes to onGetProfileFail. HTTP error bodies are parsed for a server message,
 * and a missing or invalid body falls back to the generic server-error string.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.ProfileParser;
import com.caltara.ora.network.parsers.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileRequest {

    private final Callback callback;
    private final RequestTag tag;
    /**
     * Kept null on purpose, so the GET is sent without a JSON body.
     */
    private final JSONObject body = null;
    private final String url;

    public GetProfileRequest(String userId, Callback callback, RequestTag tag) {
        this.url = Endpoints.getGetProfileUrl(userId);
        this.callback = callback;
        this.tag = tag;
    }

    public void execute() {
        OraJsonRequest request = new OraJsonRequest(Request.Method.GET, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ProfileParser parser = new ProfileParser(response);
                parser.parse();
                if(parser.isSuccess()) {
                    // Argument order must match the Callback signature: phone comes before email
                    // here, while LoginRequest's callback puts email before phone.
                    callback.onGetProfileSuccess(
                            parser.getId(),
                            parser.getName(),
                            parser.getPhoneNumber(),
                            parser.getEmail(),
                            parser.getSubscriptionStatus());
                } else {
                    callback.onGetProfileFail(parser.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onGetProfileFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // Timeouts and connection failures leave networkResponse null and skip straight to the
            // generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // Error bytes are decoded with the platform default charset, and invalid JSON
                    // ends in the catch below.
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    callback.onGetProfileFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onGetProfileFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onGetProfileFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public interface Callback {
        void onGetProfileSuccess(String id, String name, String phone, String email, SubscriptionStatus subscriptionStatus);
        void onGetProfileFail(String reason);
    }
}
