/*
 * Posts an emergency action for a senior on behalf of a user and reports only problems, as a long
 * toast. It takes no callback and no tag, and it goes through NetworkManager's
 * sendEmergencyRequest instead of sendRequest. A successful reply has no visible effect. A failure
 * status, unparseable JSON or any Volley error shows the same error_notify_emergency message.
 */
package com.caltara.ora.network.requests;

import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.models.EmergencyAction;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraJsonRequest;
import com.caltara.ora.network.parsers.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEmergencyStatusRequest {

    private JSONObject body;
    private String url;

    public SetEmergencyStatusRequest(String seniorId, String userId, EmergencyAction action) {
        // The body gets action.serverValue, not the enum constant itself.
        this.body = Endpoints.getStartEmergencyBody(seniorId, userId, action.serverValue);
        this.url = Endpoints.getStartEmergencyUrl();
    }

    public void execute() {
        OraJsonRequest request = new OraJsonRequest(Request.Method.POST, url, body, successListener, errorListener);
        NetworkManager.getInstance().sendEmergencyRequest(request);
    }

    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                ResponseParser parser = new ResponseParser(response);
                parser.parse();
                // Only a failure status is acted on; a success is silent.
                if (!parser.isSuccess()) {
                    showRequestFailed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showRequestFailed();
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            showRequestFailed();
        }
    };

    /**
     * Uses the application context, so no Activity reference is needed to show the message.
     */
    private void showRequestFailed() {
        Toast.makeText(OraApplication.getInstance(), R.string.error_notify_emergency, Toast.LENGTH_LONG).show();
    }
}
