/*
 * Stores and reads a per-user timestamp for support network messages in SharedPrefs. The key is
 * the dashboard timestamp prefix, then SUPPORT_NETWORK, then the user id, and the read returns 0
 * when nothing has been stored.
 */
package com.caltara.ora.utils;

import com.caltara.ora.models.OraMessage;
import com.caltara.ora.models.OraMessageType;

import java.util.Collections;
import java.util.List;

public class TimestampUtils {

    // Support Network
    public static long getSupportNetworkMessagesTimestamp(String userId) {
        return SharedPrefs.getInstance().getLong(SharedPrefs.KEY_DASHBOARD_MESSAGE_TIMESTAMP + OraMessageType.SUPPORT_NETWORK.name() + userId, 0);
    }

    public static void setSupportNetworkMessagesTimestamp(String userId, long timestamp) {
        SharedPrefs.getInstance().putLong(SharedPrefs.KEY_DASHBOARD_MESSAGE_TIMESTAMP + OraMessageType.SUPPORT_NETWORK.name() + userId, timestamp);
    }

    /**
     * Sorts the caller's list in place by OraMessage's own ordering and stores the timestamp of
     * the first element. An empty list leaves the stored value untouched.
     */
    public static void setLatestTimestamp(String userId, List<OraMessage> oraMessages) {
        if (oraMessages.size() > 0) {
            Collections.sort(oraMessages);
            setSupportNetworkMessagesTimestamp(userId, oraMessages.get(0).getTimestamp());
        }
    }
}
