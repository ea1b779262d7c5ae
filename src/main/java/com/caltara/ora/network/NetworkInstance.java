/*
 * Creates the Retrofit client for the one endpoint served through RxJava; API stays null until
 * init has run.
 */
package com.caltara.ora.network;

import android.content.Context;

import com.caltara.ora.network.reponses.PutSeniorLocationResponse;
import com.caltara.ora.network.requests.PutSeniorLocationRequest;

import io.reactivex.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The Retrofit side of the server API.
 */
public class NetworkInstance {

    public static Api API;

    public static void init(Context context) {
        // Retrofit needs a base URL ending in '/', so the relative path below resolves under it;
        // the server URL is fixed at this point.
        API = new Retrofit.Builder()
                .baseUrl(Endpoints.getServerUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public interface Api {
        /**
         * userId fills the path, Gson writes the request as JSON, and the Single emits either the
         * parsed reply or the error.
         */
        @PUT("api/users/{userId}/location")
        Single<PutSeniorLocationResponse> addSeniorLocation(@Path("userId") String userId,
                                                            @Body PutSeniorLocationRequest request);
    }
}
