package com.caltara.ora.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caltara.ora.OraApplication;

/**
 * Holds the app's one Volley queue.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private final RequestQueue queue;

    private NetworkManager() {
        queue = Volley.newRequestQueue(OraApplication.getInstance());
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void sendRequest(Request<?> request, RequestTag tag) {
        request.setTag(tag);
        queue.add(request);
    }

    /**
     * Emergency reports carry no tag, so no screen's cancelRequests can drop them.
     */
    public void sendEmergencyRequest(Request<?> request) {
        queue.add(request);
    }

    public void cancelRequests(RequestTag tag) {
        queue.cancelAll(tag);
    }
}
