/*
 * Adds two things to the profile parsing. It takes a JWT from the HTTP response headers rather
 * than the body, and it derives a single user role from the payload's tags array. The superclass
 * parse fills the profile fields first.
 */
package com.caltara.ora.network.parsers;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltara.ora.models.UserTag;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration parser class
 */
public class RegistrationParser extends ProfileParser {
    private String jwtToken;
    private Map<String, String> responseHeaders;
    private UserTag userTag;

    public RegistrationParser(JSONObject response, Map<String, String> responseHeaders) {
        super(response);
        this.responseHeaders = responseHeaders;
    }

    @Override
    public void parse() throws JSONException {
        super.parse();

        if (isSuccess()) {
            jwtToken = responseHeaders.get(RESPONSE_PARAM_JWT_TOKEN);

            Type type = new TypeToken<ArrayList<UserTag>>() {
            }.getType();
            ArrayList<UserTag> tags = new Gson().fromJson(getDataObject().getJSONArray(RESPONSE_PARAM_TAGS).toString(), type);

            // Any SENIOR tag wins; otherwise, including an empty tag list, the role is LOVED_ONE.
            // For example, tags [LOVED_ONE, SENIOR] give SENIOR.
            userTag = Stream.of(tags)
                    .filter(tag -> tag == UserTag.SENIOR)
                    .findFirst()
                    .orElse(UserTag.LOVED_ONE);
        }
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public UserTag getUserTag() {
        return userTag;
    }
}
