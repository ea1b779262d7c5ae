/*
 * Base parser for the server's common reply envelope. parse reads the required success flag and
 * message, then keeps the payload as either a JSONObject or a JSONArray. Subclasses call
 * super.parse first and then read typed fields through getDataObject or getDataArray, so those
 * accessors only hold data after parse. Request classes also use this class directly on error
 * bodies to pull out a message.
 */
package com.caltara.ora.network.parsers;

import android.text.TextUtils;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response parser base class
 */
public class ResponseParser {
    protected static final String RESPONSE_PARAM_JWT_TOKEN = "Authorization";
    public static final String RESPONSE_PARAM_ID = "_id";
    protected static final String RESPONSE_PARAM_NAME = "name";
    protected static final String RESPONSE_PARAM_PHONE_NUMBER = "phone_number";
    protected static final String RESPONSE_PARAM_EMAIL = "email";
    protected static final String RESPONSE_PARAM_TAGS = "tags";
    protected static final String RESPONSE_PARAM_SUBSCRIPTION = "subscription";
    protected static final String RESPONSE_PARAM_FIRMWARE_UPDATE_AVAILABLE = "firmware_update_available";
    protected static final String RESPONSE_PARAM_SUBSCRIPTION_STATUS = "subscription_status";
    protected static final String RESPONSE_PARAM_LATEST_FIRMWARE_VERSION = "latest_firmware_version";

    protected static final String RESPONSE_PARAM_SUCCESS = "success";
    protected static final String RESPONSE_PARAM_MESSAGE = "message";
    protected static final String RESPONSE_PARAM_PAYLOAD = "payload";

    protected final JSONObject response;
    protected boolean success;
    protected String message;
    protected Object payload;

    public ResponseParser(JSONObject response) {
        this.response = response;
    }

    public ResponseParser(String response) throws JSONException {
        this.response = new JSONObject(response);
    }

    public void parse() throws JSONException {
        // Both keys are required: a missing success or message key makes getBoolean or getString
        // throw JSONException, which aborts parse before the payload is read.
        success = response.getBoolean(RESPONSE_PARAM_SUCCESS);
        message = response.getString(RESPONSE_PARAM_MESSAGE);

        // A payload that is absent, JSON null, or neither an object nor an array leaves payload
        // null.
        if (isValidPayload()) {
            if (response.get(RESPONSE_PARAM_PAYLOAD) instanceof JSONObject) {
                payload = response.getJSONObject(RESPONSE_PARAM_PAYLOAD);
            } else if (response.get(RESPONSE_PARAM_PAYLOAD) instanceof JSONArray) {
                payload = response.getJSONArray(RESPONSE_PARAM_PAYLOAD);
            }
        }
    }

    private boolean isValidPayload() throws JSONException {
        return response.has(RESPONSE_PARAM_PAYLOAD) && !response.isNull(RESPONSE_PARAM_PAYLOAD);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        // Falls back to the app's generic server error string when no message was parsed or it is
        // empty.
        return !TextUtils.isEmpty(message) ? message : OraApplication.getInstance().getString(R.string.error_server);
    }

    public JSONObject getDataObject() {
        // Unchecked cast: returns null when there is no payload and throws ClassCastException if
        // the payload is an array.
        return (JSONObject) payload;
    }

    public JSONArray getDataArray() {
        return (JSONArray) payload;
    }
}
