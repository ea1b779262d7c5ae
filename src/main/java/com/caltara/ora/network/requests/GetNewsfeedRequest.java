/*
 * Requests the newsfeed for one senior with a GET whose url is built once in the constructor, then
 * sends it through NetworkManager under the caller's tag. NewsfeedParser reads the reply, and its
 * own success flag decides between the message list and the server's failure message. Every
 * fallback in this file uses the error_messages string rather than error_server, for parse
 * failures as well as for transport errors.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.models.OraMessage;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.NewsfeedParser;
import com.caltara.ora.network.parsers.ResponseParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches newsfeed messages from sinceTimestamp on, which is sent to the server as its decimal
 * string, for example 30 becomes "30".
 */
public class GetNewsfeedRequest {

    private final Callback callback;
    private final RequestTag tag;
    private final String url;

    public GetNewsfeedRequest(String seniorId, long sinceTimestamp, Callback callback, RequestTag tag) {
        this.url = Endpoints.getNewsfeedUrl(seniorId, String.valueOf(sinceTimestamp));
        this.callback = callback;
        this.tag = tag;
    }

    public void execute() {
        // A null body makes this a GET with no content.
        OraJsonRequest request = new OraJsonRequest(Request.Method.GET, url, null, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                NewsfeedParser parser = new NewsfeedParser(response);
                parser.parse();
                // A 2xx reply can still carry a failure status, and then the server's message is
                // passed on instead of the list.
                if (parser.isSuccess()) {
                    callback.onGetNewsfeedSuccess(parser.getMessages());
                } else {
                    callback.onGetNewsfeedFail(parser.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onGetNewsfeedFail(OraApplication.getInstance().getString(R.string.error_messages));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // An HTTP error with a body has its message parsed out. Timeouts and lost connections
            // have no networkResponse and go straight to the generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // The error bytes are decoded with the platform default charset, so a body
                    // that isn't JSON ends in the catch below.
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    callback.onGetNewsfeedFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onGetNewsfeedFail(OraApplication.getInstance().getString(R.string.error_messages));
                }
            } else {
                callback.onGetNewsfeedFail(OraApplication.getInstance().getString(R.string.error_messages));
            }
        }
    };

    public interface Callback {
        void onGetNewsfeedSuccess(ArrayList<OraMessage> messages);
        void onGetNewsfeedFail(String reason);
    }
}
