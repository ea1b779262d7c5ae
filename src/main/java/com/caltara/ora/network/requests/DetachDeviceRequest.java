/*
 * Unlinks a device from a user with a DELETE to a URL that carries both ids and has no body, and
 * reports the result through Callback. A reply whose success flag is true counts as success. A
 * false flag, a parse error or a network error reports the push notification error string, unless
 * an error body supplies a server message.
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

public class DetachDeviceRequest {
    /**
     * These fields are assigned once in the constructor; the listeners read them when a reply
     * arrives.
     */
    private String url;
    private Callback callback;
    private RequestTag tag;

    public DetachDeviceRequest(String userId, String deviceId, Callback callback, RequestTag tag) {
        this.url = Endpoints.getDetachDeviceUrl(userId, deviceId);
        this.callback = callback;
        this.tag = tag;
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ResponseParser parser = new ResponseParser(response);
                parser.parse();

                // The payload is not read, so an empty or missing payload is fine as long as
                // success and message are present.
                if (parser.isSuccess())
                    callback.onDetachDeviceSuccess();
                else {
                    callback.onDetachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onDetachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();

            // Only a reply with a body can carry a server message; timeouts and connection
            // failures without one take the fallback branch.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();

                    callback.onDetachDeviceFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onDetachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
                }
            } else {
                callback.onDetachDeviceFail(OraApplication.getInstance().getString(R.string.error_push_notifications));
            }
        }
    };

    public void execute() {
        // Passes null as the body, since the DELETE sends nothing beyond the URL.
        OraJsonRequest request = new OraJsonRequest(Request.Method.DELETE, url, null, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    public interface Callback {
        void onDetachDeviceSuccess();

        void onDetachDeviceFail(String errorMessage);
    }
}
