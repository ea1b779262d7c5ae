/*
 * Creates the single Volley queue lazily on first use, with a disk cache and with its dispatcher
 * threads started at once, and lets callers add requests with or without a tag.
 */
package com.caltara.ora.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.caltara.ora.OraApplication;

import java.io.File;

/**
 * Holds the app's one Volley queue.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private final RequestQueue queue;

    private NetworkManager() {
        // The cache lives in a "volley" folder under the app's cache directory.
        File cacheDir = new File(OraApplication.getInstance().getCacheDir(), "volley");
        queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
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
        // cancelAll matches tags with equals, which RequestTag leaves as identity, so only
        // requests sent with this very tag object are cancelled.
        queue.cancelAll(tag);
    }
}
