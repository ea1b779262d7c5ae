/*
 * Gson model of the reply to a senior location update, mapping the payload key onto an empty
 * ResponseBody.
 */
package com.caltara.ora.network.reponses;

import com.google.gson.annotations.SerializedName;

public class PutSeniorLocationResponse {
    @SerializedName("payload")
    public ResponseBody responseBody;
    public int code;
    public String message;
    public boolean success;

    public static class ResponseBody {
    }
}
