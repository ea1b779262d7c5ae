/*
 * Reads a user profile from a successful reply's payload object. Id, phone number and name are
 * required, while email and subscription are read only when their keys are present. The
 * subscription object is handed to Gson as a string to build a UserSubscription, and
 * getSubscriptionStatus exposes its status. RegistrationParser extends this class and reuses its
 * parse.
 */
package com.caltara.ora.network.parsers;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.UserSubscription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile parser class
 */
public class ProfileParser extends ResponseParser {
    private String id;
    private String phoneNumber;
    private String name;
    private String email;
    /**
     * Protected, so subclasses can read the Gson-built subscription directly; it stays null when
     * the payload has no subscription key.
     */
    protected UserSubscription subscription;

    public ProfileParser(JSONObject response) {
        super(response);
    }

    @Override
    public void parse() throws JSONException {
        super.parse();

        if (isSuccess()) {
            id = super.getDataObject().getString(ResponseParser.RESPONSE_PARAM_ID);
            phoneNumber = super.getDataObject().getString(ResponseParser.RESPONSE_PARAM_PHONE_NUMBER);
            name = super.getDataObject().getString(ResponseParser.RESPONSE_PARAM_NAME);
            if (super.getDataObject().has(ResponseParser.RESPONSE_PARAM_EMAIL)) {
                email = super.getDataObject().getString(ResponseParser.RESPONSE_PARAM_EMAIL);
            }
            if (super.getDataObject().has(RESPONSE_PARAM_SUBSCRIPTION)) {
                subscription = new Gson().fromJson(getDataObject().getJSONObject(RESPONSE_PARAM_SUBSCRIPTION).toString(), UserSubscription.class);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Nullable
    public SubscriptionStatus getSubscriptionStatus() {
        // Returns null when the reply had no subscription, and also when parse was not called or
        // the reply was not a success.
        return subscription == null ? null : subscription.status;
    }
}
