/*
 * Asks the server whether a phone number belongs to an existing user with a GET, and turns the
 * answer into a boolean for Callback. The reply's success flag is read as the existence answer. A
 * 404 with a body is also treated as an answer rather than a failure. Any other error, or a body
 * that cannot be parsed, goes to onCheckUserExistsFail.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserExistsRequest {
    private final String url;
    private final Callback callback;
    private final RequestTag tag;
    private final JSONObject body;

    public CheckUserExistsRequest(String phoneNumber, Callback callback, RequestTag tag) {
        this.body = null;
        this.url = Endpoints.getCheckUserExistsUrl(phoneNumber);
        this.callback = callback;
        this.tag = tag;
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ResponseParser parser = new ResponseParser(response);
                parser.parse();

                // There is no fail branch here: a reply with success false delivered to this
                // listener is reported as exists = false.
                callback.onCheckUserExistsSuccess(parser.isSuccess());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onCheckUserExistsFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();

            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();

                    // A 404 is treated as the lookup's answer, so its body's success flag is
                    // reported as a result; a body with success false, for example, gives exists =
                    // false. Other status codes, such as 500, report the server message as a
                    // failure.
                    if (error.networkResponse.statusCode == 404) {
                        callback.onCheckUserExistsSuccess(parser.isSuccess());
                    } else {
                        callback.onCheckUserExistsFail(parser.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCheckUserExistsFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onCheckUserExistsFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public void execute() {
        // GET with a null body; the phone number travels in the URL.
        OraJsonRequest request = new OraJsonRequest(Request.Method.GET, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    public interface Callback {
        void onCheckUserExistsSuccess(boolean exists);

        void onCheckUserExistsFail(String errorMessage);
    }
}
