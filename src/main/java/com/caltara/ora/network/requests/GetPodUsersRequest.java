/*
 * Loads the pod users of one user with a GET sent through the shared NetworkManager under the
 * caller's tag. A 2xx body goes to PodUserParser, and its list goes to the success callback, while
 * error replies are split by status code. A 404 that carries a body counts as success with a null
 * list, so implementations of onGetPodUsersRequestSuccess must accept null. Other error bodies
 * yield the server's message, and anything unparseable yields the generic server-error string.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.PodUserParser;
import com.caltara.ora.network.parsers.ResponseParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPodUsersRequest {

    private final Callback callback;
    private final RequestTag tag;
    private final String url;

    public GetPodUsersRequest(String userId, Callback callback, RequestTag tag) {
        this.url = Endpoints.getGetPodUsersUrl(userId);
        this.callback = callback;
        this.tag = tag;
    }

    public void execute() {
        OraJsonRequest request = new OraJsonRequest(Request.Method.GET, url, null, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                PodUserParser parser = new PodUserParser(response);
                parser.parse();
                callback.onGetPodUsersRequestSuccess(parser.getPodUsers());
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onGetPodUsersRequestFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // The 404 check sits inside this branch, so a 404 whose data is null is reported as a
            // failure with the generic message, not as a success.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // A 404 is reported as success without a user list
                    if (error.networkResponse.statusCode == 404) {
                        callback.onGetPodUsersRequestSuccess(null);
                    } else {
                        // For any other status, for example a 500 with a JSON error body, the
                        // server's message is forwarded.
                        ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                        parser.parse();
                        callback.onGetPodUsersRequestFail(parser.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onGetPodUsersRequestFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onGetPodUsersRequestFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public interface Callback {
        /**
         * podUsers is null when the server answered 404 with a body.
         */
        void onGetPodUsersRequestSuccess(ArrayList<PodUser> podUsers);
        void onGetPodUsersRequestFail(String reason);
    }
}
