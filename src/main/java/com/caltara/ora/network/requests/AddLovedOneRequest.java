/*
 * Sends a PUT that adds a loved one to a senior and reports the result through Callback; both
 * identifiers are carried in the URL and no body is sent. The success listener treats a reply
 * whose success flag is false as a failure with the generic server error, while the error listener
 * prefers the message from the error body. Callers construct the request and then call execute.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Request;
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
 * Add a loved one
 */
public class AddLovedOneRequest {
    private final String url;
    private final JSONObject body;
    private final RequestTag tag;
    private final Callback callback;


    public AddLovedOneRequest(String seniorId, String lovedOnePhoneNumber, RequestTag tag, Callback callback) {
        this.url = Endpoints.getAddLovedOnesUrl(seniorId, lovedOnePhoneNumber);
        // No JSON body is sent; the URL built from seniorId and lovedOnePhoneNumber addresses the
        // endpoint entirely.
        this.body = null;
        this.tag = tag;
        this.callback = callback;
    }

    public void execute() {
        OraJsonRequest request = new OraJsonRequest(Request.Method.PUT, url, body, this::onSuccessResponse, this::onErrorResponse);
        NetworkManager.getInstance().sendRequest(request, tag);
    }

    private void onSuccessResponse(JSONObject response) {
        try {
            ResponseParser parser = new ResponseParser(response);
            parser.parse();

            // The server's own message is ignored here; a false success flag always surfaces as
            // the generic server error string.
            if (parser.isSuccess())
                callback.onAddLovedOneSuccess();
            else {
                callback.onAddLovedOneFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onAddLovedOneFail(OraApplication.getInstance().getString(R.string.error_server));
        }
    }

    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        try {
            // Without a response body, for example after a timeout or with no connection, there is
            // nothing to parse, so the generic error is reported. With a body, getMessage supplies
            // the server text or its own fallback.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                parser.parse();

                callback.onAddLovedOneFail(parser.getMessage());
            } else {
                callback.onAddLovedOneFail(OraApplication.getInstance().getString(R.string.error_server));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onAddLovedOneFail(OraApplication.getInstance().getString(R.string.error_server));
        }
    }


    public interface Callback {
        void onAddLovedOneSuccess();

        void onAddLovedOneFail(String errorMessage);
    }
}
