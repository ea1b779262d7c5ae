/*
 * Posts a message from one user to a senior's group. The body is built from the senior id, user id
 * and text at construction, and the request goes through NetworkManager under the caller's tag.
 * ResponseParser checks a 2xx reply, and its status picks onSendGroupMessageSuccess or
 * onSendGroupMessageFail with the server's message. HTTP error bodies are parsed for a message
 * too, and a missing body or invalid JSON yields the generic server-error string.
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

public class SendGroupMessageRequest {

    private final Callback callback;
    private final RequestTag tag;
    /**
     * Not final, but in the shown code body and url are assigned only in the constructor.
     */
    private JSONObject body;
    private String url;

    public SendGroupMessageRequest(String seniorId, String userId, String content, Callback callback, RequestTag tag) {
        this.body = Endpoints.getSendGroupMessageBody(seniorId, userId, content);
        // The url takes no arguments; the ids and content travel in the body.
        this.url = Endpoints.getSendGroupMessageUrl();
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
                ResponseParser parser = new ResponseParser(response);
                parser.parse();
                if(parser.isSuccess()) {
                    callback.onSendGroupMessageSuccess();
                } else {
                    callback.onSendGroupMessageFail(parser.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onSendGroupMessageFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            // Timeouts and lost connections leave networkResponse null and go straight to the
            // generic message.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // The error bytes are decoded with the platform default charset; a body that
                    // isn't JSON lands in the catch below.
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    callback.onSendGroupMessageFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onSendGroupMessageFail(OraApplication.getInstance().getString(R.string.error_server));
                }
            } else {
                callback.onSendGroupMessageFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    public interface Callback {
        void onSendGroupMessageSuccess();
        void onSendGroupMessageFail(String reason);
    }
}
