/*
 * Handles a successful status report for one link: it copies the subscription status from the
 * reply to the user, records any offered firmware version on the link, and tells local listeners
 * the links changed.
 */
package com.caltara.ora.link.communication;

import android.support.v4.content.LocalBroadcastManager;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.User;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.models.SubscriptionStatus;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.network.requests.UpdateLinkStatusRequest;
import com.caltara.ora.utils.BroadcastUtils;

public class UpdateLinkStatusCallback implements UpdateLinkStatusRequest.Callback {
	private final Link link;

	public UpdateLinkStatusCallback(Link link) {
		this.link = link;
	}

	@Override
	public void onUpdateLinkStatusSuccess(boolean updateAvailable, String firmwareVersion, SubscriptionStatus status) {
		// The subscription broadcast goes out only when the reported status differs from the
		// user's current one, compared with !=.
		if (User.getUser().getSubscriptionStatus() != status) {
			User.getUser().setSubscriptionStatus(status);
			BroadcastUtils.sendSubscriptionStatusChangedBroadcast();
		}
		OraLinks.getInstance().updateLinkFromServer(link.getAddress(), updateAvailable, firmwareVersion);
		LocalBroadcastManager.getInstance(OraApplication.getInstance()).sendBroadcast(OraConsts.INTENT_LINKS_CHANGED);
	}
}
