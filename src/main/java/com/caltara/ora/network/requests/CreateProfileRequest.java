/*
 * Creates a user profile with a PUT whose JSON body holds the name, phone number, email and
 * password, and reports the result through Callback. A successful reply is read with
 * ProfileParser, so its payload must contain _id, phone_number and name, which are passed back to
 * the caller. Errors fall back to the generic server error string unless the error body has a
 * message.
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
import com.caltara.ora.network.parsers.ProfileParser;
import com.caltara.ora.network.parsers.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a user profile
 */
public class CreateProfileRequest {
    private final String url;
    private final Callback callback;
    private final RequestTag tag;
    private final JSONObject body;

    public CreateProfileRequest(String name, String phoneNumber, String email, String password, Callback callback, RequestTag tag) {
        this.body = Endpoints.getCreateProfileBody(name, phoneNumber, email, password);
        this.url = Endpoints.getCreateProfileUrl();
        this.callback = callback;
        this.tag = tag;
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // ProfileParser is needed here rather than the base parser because the success
                // path reads the created user's fields from the payload object.
                ProfileParser parser = new ProfileParser(response);
                parser.parse();

                if (parser.isSuccess()) {
                    // Email and subscription are parsed when present but are not passed to the
                    // callback.
                    callback.onCreateProfileSuccess(parser.getId(), parser.getName(), parser.getPhoneNumber());
                } else {
                    // A false success flag reports the generic error, not the server's message.
                    callback.onCreateProfileFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onCreateProfileFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();

            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // Only the envelope is needed from the error body, so the base parser is
                    // enough to extract the message.
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();

                    callback.onCreateProfileFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCreateProfileFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onCreateProfileFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public void execute() {
        // The profile is created with PUT, not POST, to the URL from
        // Endpoints.getCreateProfileUrl.
        OraJsonRequest request = new OraJsonRequest(Request.Method.PUT, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    public interface Callback {
        void onCreateProfileSuccess(String id, String name, String phoneNumber);

        void onCreateProfileFail(String errorMessage);
    }
}
