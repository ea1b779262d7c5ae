package com.caltara.ora.network.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.LinkStatusParser;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This class is used for updating the status of the specified link.
 */
public class UpdateLinkStatusRequest {

    private final String url;
    private final JSONObject body;
    private final Callback callback;
    private final RequestTag tag;

    /**
     * Constructs a new UpdateLinkStatusRequest object.
     *
     * @param userId   the id of the user making the request
     * @param link     the link object containing the updated status data
     * @param callback a callback to be notified when the request completes
     * @param tag      the request's tag for cancelling purposes
     */
    public UpdateLinkStatusRequest(String userId, Link link, Callback callback, RequestTag tag) {
        // The body is built from the link at construction time, so later changes to the link are
        // not sent.
        this.body = Endpoints.getUpdateLinkStatusBody(link);
        this.url = Endpoints.getUpdateLinkStatusUrl(userId);
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Executes the request.
     */
    public void execute() {
        // Unlike the other requests here, this one is sent with PUT.
        OraJsonRequest request = new OraJsonRequest(Request.Method.PUT, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The whole response is logged under the "ora_response" tag before parsing.
            Timber.tag("ora_response").d(response.toString());
            LinkStatusParser parser = new LinkStatusParser(response);
            try {
                parser.parse();
                // If parsing throws, the exception is only printed and the callback is never
                // called, so a caller waiting on it gets no result.
                callback.onUpdateLinkStatusSuccess(parser.isFirmwareUpdateAvailable(), parser.getLatestFirmwareVersion(), parser.getSubscriptionStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Errors are only logged; the callback has no failure method, so a caller never learns of
     * them.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error.networkResponse != null) {
                // This assumes data is present whenever networkResponse is; a null data array
                // would throw here.
                Log.e("ora_error", new String(error.networkResponse.data));
            }
            error.printStackTrace();
        }
    };

    /**
     * A callback to be notified when
     * the request is complete.
     */
    public interface Callback {
        void onUpdateLinkStatusSuccess(boolean isFirmwareUpdateAvailable, String latestFirmwareVersion, SubscriptionStatus subscriptionStatus);
    }
}
