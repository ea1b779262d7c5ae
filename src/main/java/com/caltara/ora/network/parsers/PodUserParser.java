/*
 * Turns a successful reply's payload array into a list of PodUser objects with Gson; an anonymous
 * TypeToken subclass captures the generic list type.
 */
package com.caltara.ora.network.parsers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltara.ora.models.PodUser;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for pod users
 */
public class PodUserParser extends ResponseParser {
    private ArrayList<PodUser> podUsers;

    public PodUserParser(JSONObject response) {
        super(response);
    }

    @Override
    public void parse() throws JSONException {
        super.parse();

        // On a failed reply podUsers is left null rather than empty.
        if (success) {
            Type type = new TypeToken<ArrayList<PodUser>>() {
            }.getType();
            podUsers = new Gson().fromJson(getDataArray().toString(), type);
        }
    }

    public ArrayList<PodUser> getPodUsers() {
        return podUsers;
    }
}
