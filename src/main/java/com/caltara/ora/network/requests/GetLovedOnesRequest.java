/*
 * Fetches the loved ones of a user with a body-less GET sent through the shared NetworkManager
 * under the caller's tag. A 2xx body goes to LovedOneParser, and its list is handed straight to
 * the success callback with no server status check. For HTTP errors the listener tries to read the
 * server's message out of the error body, and it falls back to the generic server-error string
 * when there is no body or the body isn't valid JSON.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.LovedOneParser;
import com.caltara.ora.network.parsers.ResponseParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLovedOnesRequest {

    private final Callback callback;
    private final RequestTag tag;
    /**
     * Always null, so the GET carries no JSON content.
     */
    private final JSONObject body = null;
    private final String url;

    public GetLovedOnesRequest(String userId, Callback callback, RequestTag tag) {
        this.url = Endpoints.getGetLovedOnesUrl(userId);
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
                LovedOneParser parser = new LovedOneParser(response);
                parser.parse();
                // If parse() throws a JSONException, this call is skipped and the generic error is
                // reported instead.
                callback.onGetLovedOnesRequestSuccess(parser.getLovedOnes());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onGetLovedOnesRequestFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // Volley leaves networkResponse null when no HTTP reply arrived, such as on a timeout
            // or with no connection, so both checks guard the parse below.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // The raw bytes are decoded with the platform default charset before being
                    // parsed as JSON.
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    callback.onGetLovedOnesRequestFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onGetLovedOnesRequestFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onGetLovedOnesRequestFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public interface Callback {
        void onGetLovedOnesRequestSuccess(ArrayList<LovedOne> lovedOnes);
        void onGetLovedOnesRequestFail(String reason);
    }
}
