/*
 * Turns a newsfeed reply's payload array into a list of OraMessage objects with Gson, after the
 * base class has read the success flag, message and payload.
 */
package com.caltara.ora.network.parsers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltara.ora.models.OraMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Newsfeed parser class
 */
public class NewsfeedParser extends ResponseParser {
    private ArrayList<OraMessage> messages;

    public NewsfeedParser(JSONObject response) {
        super(response);
    }

    @Override
    public void parse() throws JSONException {
        super.parse();

        if (success) {
            Type type = new TypeToken<ArrayList<OraMessage>>() {
            }.getType();
            messages = new Gson().fromJson(getDataArray().toString(), type);
        } else {
            // Unlike the loved-one and pod-user parsers, a failed reply yields an empty list
            // rather than leaving the field null.
            messages = new ArrayList<>();
        }
    }

    public ArrayList<OraMessage> getMessages() {
        return messages;
    }
}
