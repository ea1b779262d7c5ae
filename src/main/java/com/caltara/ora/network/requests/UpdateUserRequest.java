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
 * This class is used for updating the specified user's name and phone number.
 */
public class UpdateUserRequest {

    private final String url;
    private final JSONObject body;
    private final Callback callback;
    private final RequestTag tag;

    /**
     * Constructs a new UpdateUserRequest object.
     *
     * @param requesterId the id of the user making the request
     * @param id          the id of the user to be updated
     * @param name        the updated name to associate the user with
     * @param phoneNumber the updated phone number to attach to the user
     * @param callback    a callback to be notified when the request completes
     * @param tag         the request's tag for cancelling purposes
     */
    public UpdateUserRequest(String requesterId, String id, String name, String phoneNumber, Callback callback, RequestTag tag) {
        // The user being changed (id) and the user making the request (requesterId) may be
        // different; only the requester goes into the URL.
        this.body = Endpoints.getUpdateUserBody(id, name, phoneNumber);
        this.url = Endpoints.getUpdateUserUrl(requesterId);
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
            try {
                ProfileParser parser = new ProfileParser(response);
                parser.parse();

                // A response that parses but is not a success still reaches onUpdateUserFail, with
                // the server's own message.
                if (parser.isSuccess()) {
                    callback.onUpdateUserSuccess(parser.getId(), parser.getName(), parser.getPhoneNumber());
                } else {
                    callback.onUpdateUserFail(parser.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Responses that fail to parse are reported with the generic server error, not the
                // image error used elsewhere.
                callback.onUpdateUserFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();

            // Without a response body, as when there is no connection, the generic server error is
            // reported.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    callback.onUpdateUserFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onUpdateUserFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onUpdateUserFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    /**
     * A callback to be notified when
     * the request is complete.
     */
    public interface Callback {
        void onUpdateUserSuccess(String id, String name, String phoneNumber);
        void onUpdateUserFail(String message);
    }
}
