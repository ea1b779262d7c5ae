/*
 * Builds the url and body once at construction, sends a PUT through the shared NetworkManager
 * under the caller's tag, and reports back through the Callback. The success listener reads the
 * server's own status from the reply, so an HTTP success can still end in onEditAlertFail with the
 * server's message. Transport and HTTP errors never read the error body and always report the
 * generic server-error string.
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

import org.json.JSONObject;

/**
 * Sends a PUT that updates the alert of one loved one for one senior; the body carries only
 * whether notifications are enabled.
 */
public class EditAlertRequest {

    private final Callback callback;
    private final RequestTag tag;
    private final JSONObject body;
    private final String url;


    /**
     * Url and body are fixed here, so calling execute a second time resends the same change.
     */
    public EditAlertRequest(String seniorId, String lovedOneId, boolean notificationEnabled, RequestTag tag, Callback callback) {
        this.url = Endpoints.getEditAlertsUrl(seniorId, lovedOneId);
        this.body = Endpoints.getEditAlertsBody(notificationEnabled);
        this.tag = tag;
        this.callback = callback;
    }

    public void execute() {
        OraJsonRequest request = new OraJsonRequest(Request.Method.PUT, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    /**
     * Catches any Exception, not only JSON errors, so an exception thrown from inside
     * onEditAlertSuccess is also caught and followed by onEditAlertFail with the generic message.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ResponseParser parser = new ResponseParser(response);
                parser.parse();
                if(parser.isSuccess()) {
                    callback.onEditAlertSuccess();
                } else {
                    callback.onEditAlertFail(parser.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onEditAlertFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        }
    };

    /**
     * Any error body the server sent is ignored here; the caller only ever sees the generic
     * string.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            callback.onEditAlertFail(OraApplication.getInstance().getString(R.string.error_server));
        }
    };

    public interface Callback {
        void onEditAlertSuccess();
        void onEditAlertFail(String reason);
    }
}
