package com.caltara.ora.pushnotifications;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.caltara.ora.User;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.AttachDeviceRequest;
import com.caltara.ora.network.requests.DetachDeviceRequest;

/**
 * This class listens for and handles events relating to push
 * notification token updates.
 */
public class InstanceIDListener extends InstanceIDListenerService implements AttachDeviceRequest.Callback, DetachDeviceRequest.Callback {

    /**
     * This function is called when the user's push notification
     * token changes.
     */
    @Override
    public void onTokenRefresh() {
        // Nothing happens for a logged-out user; the token is registered the next time it
        // refreshes while someone is logged in.
        if (User.getUser().isLoggedIn()) {
            if (User.getUser().hasDeviceId()) {
                // If we already have a push notification token associated,
                // then first remove the corresponding device
                DetachDeviceRequest detachRequest = new DetachDeviceRequest(
                        User.getUser().getId(), User.getUser().getDeviceId(), this, new RequestTag());
                // The detach runs asynchronously and its result is ignored, so the stored id is
                // cleared at once whether or not the server removed it.
                detachRequest.execute();
                User.getUser().removeDeviceId();
            }
            // Next, register a push notification token to the user's account.
            // On success, the new device id is stored in this object's
            // onAttachDeviceSuccess() callback method.
            RegisterPushNotificationsTask registerPushNotificationsTask =
                    new RegisterPushNotificationsTask(this, new RequestTag());
            // Registration does not wait for the detach to finish, so the two requests can reach
            // the server in any order.
            registerPushNotificationsTask.execute();
        }
    }

    /**
     * Callback executed when the request to attach a push
     * notification token to the user's account succeeds.
     *
     * @param deviceId the device id that has been associated with the user
     */
    @Override
    public void onAttachDeviceSuccess(String deviceId) {
        // Only a successful attach stores an id; after a failed attach the user stays without a
        // device id.
        User.getUser().setDeviceId(deviceId);
    }

    @Override
    public void onAttachDeviceFail(String message) {}

    @Override
    public void onDetachDeviceSuccess() {}

    @Override
    public void onDetachDeviceFail(String message) {}
}
