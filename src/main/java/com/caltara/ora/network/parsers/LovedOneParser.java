/*
 * Turns a successful reply whose payload is a JSON array into a list of LovedOne objects with
 * Gson, using a TypeToken so the generic element type survives erasure.
 */
package com.caltara.ora.network.parsers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltara.ora.models.LovedOne;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for loved ones
 */
public class LovedOneParser extends ResponseParser {
    private ArrayList<LovedOne> lovedOnes;

    public LovedOneParser(JSONObject response) {
        super(response);
    }

    @Override
    public void parse() throws JSONException {
        super.parse();

        // When the reply is not a success the list stays null, so callers of getLovedOnes must
        // check for null.
        if (success) {
            Type type = new TypeToken<ArrayList<LovedOne>>() {
            }.getType();
            lovedOnes = new Gson().fromJson(getDataArray().toString(), type);
        }
    }

    public ArrayList<LovedOne> getLovedOnes() {
        return lovedOnes;
    }
}
