package com.caltara.ora.pushnotifications;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.AttachDeviceRequest;

import java.io.IOException;

/**
 * This task registers the Ora device to an account,
 * enabling it to receive push notifications.
 */
public class RegisterPushNotificationsTask extends AsyncTask<Void, Void, Void> {

    /**
     * The scope associated with push notifications.
     */
    private static final String GCM_SCOPE = "GCM";

    private final AttachDeviceRequest.Callback callback;
    private final RequestTag tag;

    /**
     * Constructs a RegisterPushNotificationsTask, which
     * will attach a GCM device token to an account,
     * enabling it to receive push notifications.
     *
     * @param callback a callback to be notified when the request completes
     * @param tag      the request's tag for cancelling purposes
     */
    public RegisterPushNotificationsTask(AttachDeviceRequest.Callback callback, RequestTag tag) {
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Retrieves a GCM device token
     * and sends an attach device request.
     *
     * @return null
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            InstanceID instanceID = InstanceID.getInstance(OraApplication.getInstance());
            // This blocking call is why the work runs in doInBackground rather than on the main
            // thread.
            String deviceToken = instanceID.getToken(OraConsts.GCM_SENDER_ID, GCM_SCOPE, null);
            // The user id is read when the task runs, so a logout in between sends whatever id is
            // current at that moment.
            new AttachDeviceRequest(User.getUser().getId(), deviceToken, callback, tag).execute();
        } catch (IOException e) {
            // If getting the token fails, the caller hears of it on the main thread, as it does
            // of a failed attach, and no device id gets stored.
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> callback.onAttachDeviceFail(
                    OraApplication.getInstance().getString(R.string.error_push_notifications)));
        }

        return null;
    }
}
