/*
 * Registers a device's push token for a user with a PUT whose JSON body is built from the token,
 * and reports the outcome through Callback. On success, the id from the reply's payload object is
 * passed back as the device id. Failures use the push notification error string unless the error
 * body carries a message.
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

/**
 * Attaches a device's GCM token to a user
 */
public class AttachDeviceRequest {
    private final String url;
    private final Callback callback;
    private final RequestTag tag;
    private final JSONObject body;
    private final String gcmToken;

    public AttachDeviceRequest(String userId, String gcmToken, AttachDeviceRequest.Callback callback, RequestTag tag) {
        this.gcmToken = gcmToken;
        this.body = Endpoints.getAttachDeviceBody(gcmToken);
        this.url = Endpoints.getAttachDeviceUrl(userId);
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * The listeners are anonymous classes that read callback only when a reply arrives. It
     * therefore does not matter that field initialisers run before the constructor assigns
     * callback.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ResponseParser parser = new ResponseParser(response);
                parser.parse();

                // The payload must be an object containing _id. If that key is missing, getString
                // throws JSONException, which is reported as a push notification failure.
                if (parser.isSuccess())
                    callback.onAttachDeviceSuccess(parser.getDataObject().getString(ResponseParser.RESPONSE_PARAM_ID));
                else {
                    callback.onAttachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onAttachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();

            // A reply body is parsed for the server's message. A missing body, or one that is not
            // valid envelope JSON, falls back to the push notification error string.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();

                    callback.onAttachDeviceFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onAttachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
                }
            } else {
                callback.onAttachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
            }
        }
    };

    public void execute() {
        // The request is queued through the NetworkManager singleton under the caller's tag.
        OraJsonRequest request = new OraJsonRequest(Request.Method.PUT, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    public interface Callback {
        void onAttachDeviceSuccess(String deviceId);

        void onAttachDeviceFail(String errorMessage);
    }
}
