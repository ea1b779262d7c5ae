/*
 * Uploads a user's profile image to a per-user endpoint as a multipart PNG and reports the result
 * through a Callback. The constructor encodes the body once, and execute sends it through the
 * NetworkManager under the caller's tag. Both listeners parse the server's JSON and pass on either
 * success or a failure message. When no server message can be read, they fall back to a generic
 * image-change error string.
 */
package com.caltara.ora.network.requests;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.network.Endpoints;
import com.caltara.ora.network.MultipartRequestUtils;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.OraMultipartRequest;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.parsers.ResponseParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * This class is used for setting the image of the specified user.
 */
public class SetUserImageRequest {

    private static final String MULTIPART_KEY = "file";
    private static final String MULTIPART_CONTENT_TYPE = "image/png";
    /**
     * Computed once when the class loads, so every instance shares the same boundary; it must be
     * identical in the encoded body and in the request that carries it.
     */
    private static final String MULTIPART_BOUNDARY = "REQUEST==" + System.currentTimeMillis();

    private final String url;
    /**
     * Null means multipart encoding failed, and execute checks this before sending.
     */
    private byte[] body;
    private final Callback callback;
    private final RequestTag tag;

    /**
     * Constructs a new SetUserImageRequest object.
     *
     * @param userId    the id of the target user
     * @param imageData an image to use for the user's profile picture
     * @param callback  a callback to be notified when the request completes
     * @param tag       the request's tag for cancelling purposes
     */
    public SetUserImageRequest(String userId, byte[] imageData, Callback callback, RequestTag tag) {
        this.url = Endpoints.getUserImageUrl(userId);
        this.callback = callback;
        this.tag = tag;
        try {
            this.body = MultipartRequestUtils.buildMultipartRequestBody(MULTIPART_KEY, MULTIPART_BOUNDARY,
                    MULTIPART_CONTENT_TYPE, OraConsts.USER_IMAGE_FILE_NAME, imageData);
        } catch (IOException e) {
            // A null body makes execute report failure instead of sending a partial payload.
            this.body = null;
            e.printStackTrace();
        }
    }

    /**
     * Executes the request.
     */
    public void execute() {
        if (body != null) {
            // The boundary is passed again so the request describes the body exactly as it was
            // built.
            OraMultipartRequest request = new OraMultipartRequest(url, body, MULTIPART_BOUNDARY, successListener, errorListener);
            // Volley does not keep this upload's response in its cache.
            request.setShouldCache(false);
            NetworkManager.getInstance().sendRequest(request, tag);
        } else {
            callback.onSetUserImageFail(OraApplication.getInstance().getString(R.string.error_change_image));
        }
    }

    private final Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                ResponseParser parser = new ResponseParser(response);
                parser.parse();

                // A response that parses cleanly can still report failure, so its success flag
                // decides which callback runs.
                if (parser.isSuccess()) {
                    callback.onSetUserImageSuccess();
                } else {
                    callback.onSetUserImageFail(OraApplication.getInstance().getString(R.string.error_change_image));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onSetUserImageFail(OraApplication.getInstance().getString(R.string.error_change_image));
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();

            // An error response may still carry a JSON body with a server message; without a body,
            // only the generic text is available.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    ResponseParser parser = new ResponseParser(new String(error.networkResponse.data));
                    parser.parse();
                    // The server's message is passed to the caller as it is.
                    callback.onSetUserImageFail(parser.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable error body falls back to the same generic message.
                    callback.onSetUserImageFail(OraApplication.getInstance().getString(R.string.error_change_image));
                }
            } else {
                callback.onSetUserImageFail(OraApplication.getInstance().getString(R.string.error_change_image));
            }
        }
    };

    /**
     * A callback to be notified when
     * the request is complete.
     */
    public interface Callback {
        void onSetUserImageSuccess();
        void onSetUserImageFail(String message);
    }
}
