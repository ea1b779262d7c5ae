/*
 * Sends the password-reset POST through NetworkManager under the caller's tag and reduces the
 * outcome to a bare success or failure. The reply body is never read, so any 2xx reply triggers
 * onResetPasswordSuccess. Failures carry no reason, so the caller must supply its own message.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;

import org.json.JSONObject;

/**
 * Requests a password reset; the URL is fixed and only the body varies with the phone number.
 */
public class ResetPasswordRequest {

    private final Callback callback;
    private final RequestTag tag;
    private final JSONObject body;
    /**
     * Initialised before the constructor body runs, and the same for every instance.
     */
    private final String url = Endpoints.getForgotPasswordUrl();

    public ResetPasswordRequest(String phoneNumber, Callback callback, RequestTag tag) {
        this.body = Endpoints.getForgotPasswordBody(phoneNumber);
        this.callback = callback;
        this.tag = tag;
    }

    public void execute() {
        OraJsonRequest request = new OraJsonRequest(Request.Method.POST, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            callback.onResetPasswordSuccess();
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // Every Volley error ends here, with or without an HTTP body, and no detail is passed
            // on.
            callback.onResetPasswordFail();
        }
    };

    public interface Callback {
        void onResetPasswordSuccess();
        void onResetPasswordFail();
    }
}
