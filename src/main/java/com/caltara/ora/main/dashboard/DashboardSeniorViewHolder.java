/*
 * Holds a dashboard cell's views, looked up once in the constructor, and turns a senior's state
 * into icon and text choices. Each setter picks between two resources based on a flag or
 * threshold, and formats text through the OraApplication instance's resources. setLastMoved splits
 * the time since the last movement into whole days and the remaining hours before choosing both
 * the icon and the wording.
 */
package com.caltara.ora.main.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.models.ConnectionStatus;
import com.caltara.ora.models.PodUserInfo;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Minutes;

public class DashboardSeniorViewHolder extends RecyclerView.ViewHolder
{
	public final TextView tvSenior;
	public final ImageView ivSeniorImage;

	public final TextView tvSupportNetworkNotifs;

	/**
	 * Activity
	 */
	public final ImageView ivLastMoved;
	public final TextView tvLastMoved;

	/**
	 * Connection
	 */
	public final ImageView ivBatteryStatus;
	public final TextView tvConnectionStatus;
	public final TextView tvBatteryLevel;

	/**
	 * Alerts
	 */
	public final ImageView ivAlertStatus;
	public final TextView tvAlertStatus;

	/**
	 * Subscription
	 */
	public final ImageView ivSubscriptionStatus;
	public final TextView tvSubscriptionStatus;

	/**
	 * Support Network Button
	 */
	public final Button bSupportNetworkStatus;

	public DashboardSeniorViewHolder(View itemView)
	{
		super(itemView);

		tvSenior = (TextView) itemView.findViewById(R.id.cds_tv_senior);
		ivSeniorImage = (ImageView) itemView.findViewById(R.id.cds_iv_photo);

		tvSupportNetworkNotifs = (TextView) itemView.findViewById(R.id.cds_tv_support_notifs);

		ivLastMoved = (ImageView) itemView.findViewById(R.id.cds_iv_last_moved);
		tvLastMoved = (TextView) itemView.findViewById(R.id.cds_tv_last_moved);

		ivBatteryStatus = (ImageView) itemView.findViewById(R.id.cds_iv_battery_status);
		tvConnectionStatus = (TextView) itemView.findViewById(R.id.cds_tv_connection_status);
		tvBatteryLevel = (TextView) itemView.findViewById(R.id.cds_tv_battery_level);

		ivAlertStatus = (ImageView) itemView.findViewById(R.id.cds_iv_alert_status);
		tvAlertStatus = (TextView) itemView.findViewById(R.id.cds_tv_alert_status);

		ivSubscriptionStatus = (ImageView) itemView.findViewById(R.id.cds_iv_subscription_status);
		tvSubscriptionStatus = (TextView) itemView.findViewById(R.id.cds_tv_subscription_status);

		bSupportNetworkStatus = (Button) itemView.findViewById(R.id.cds_b_support_network_status);
	}

	public void setLastMoved(DateTime lastMoved)
	{
		// The hours are the total whole hours minus whole days times 24. For example, 1,590
		// minutes gives 26 hours and 1 day, so hours is 2.
		Minutes minutes = Minutes.minutesBetween(lastMoved, DateTime.now());
		Days days = minutes.toStandardDays();
		int hours = minutes.toStandardHours().minus(days.toStandardHours()).getHours();
		int daysInt = days.getDays();

		// The ok icon is shown only under 3 hours within the first day. A future timestamp gives
		// zero or negative values and also counts as ok.
		if (hours < 3 && daysInt <= 0)
			ivLastMoved.setImageResource(R.mipmap.ic_inactivity_ok);
		else
			ivLastMoved.setImageResource(R.mipmap.ic_inactivity_not_moved);

		setLastMovedText(hours, daysInt);
	}

	private void setLastMovedText(int hours, int days)
	{
		// Each count is used both to pick the plural form and as the format argument. Both strings
		// are built even when only one is used.
		String daysString = OraApplication.getInstance().getResources().getQuantityString(R.plurals.dashboard_amount_days, days, days);
		String hoursString = OraApplication.getInstance().getResources().getQuantityString(R.plurals.dashboard_amount_hours, hours, hours);

		// Days and hours together use the multiple form; only one of them uses the single form;
		// neither uses the active text. For example, 2 days and 0 hours gives the single form with
		// the days string.
		if (days > 0)
		{
			if (hours > 0)
				tvLastMoved.setText(OraApplication.getInstance().getString(R.string.dashboard_last_moved_multiple, daysString, hoursString));
			else
				tvLastMoved.setText(OraApplication.getInstance().getString(R.string.dashboard_last_moved_single, daysString));

		}
		else if (hours > 0)
			tvLastMoved.setText(OraApplication.getInstance().getString(R.string.dashboard_last_moved_single, hoursString));
		else
			tvLastMoved.setText(OraApplication.getInstance().getString(R.string.dashboard_last_moved_active));

	}

	public void setConnectionStatus(PodUserInfo seniorInfo)
	{
		// Missing info or a missing status is treated the same as DISCONNECTED.
		ConnectionStatus connectionStatus = null;
		if (seniorInfo != null)
			connectionStatus = seniorInfo.getLinkConnectionStatus();

		if (connectionStatus == null || connectionStatus == ConnectionStatus.DISCONNECTED)
		{
			tvConnectionStatus.setText(ConnectionStatus.DISCONNECTED.connectionRes);

			ivBatteryStatus.setImageResource(R.mipmap.ic_battery_dashboard_red);
			// INVISIBLE rather than GONE keeps the battery text's space in the layout.
			tvBatteryLevel.setVisibility(View.INVISIBLE);
		}
		else //Connected
		{
			tvConnectionStatus.setText(seniorInfo.getLinkConnectionStatus().connectionRes);

			tvBatteryLevel.setVisibility(View.VISIBLE);
			tvBatteryLevel.setText(OraApplication.getInstance().getString(R.string.percent, seniorInfo.getLinkBatteryPercent()));

			//Battery status
			if (seniorInfo.getLinkBatteryPercent() >= OraConsts.LINK_BATTERY_LOW)
				ivBatteryStatus.setImageResource(R.mipmap.ic_battery_dashboard_green);
			else
				ivBatteryStatus.setImageResource(R.mipmap.ic_battery_dashboard_red);
		}
	}

	public void setAlertStatus(boolean alertsEnabled, String seniorName)
	{
		if (alertsEnabled)
		{
			ivAlertStatus.setImageResource(R.mipmap.ic_alerts_enabled);
			// The senior's name is formatted into both the enabled and disabled texts.
			tvAlertStatus.setText(OraApplication.getInstance().getString(R.string.dashboard_alerts_on, seniorName));
		}
		else
		{
			ivAlertStatus.setImageResource(R.mipmap.ic_alerts_disabled);
			tvAlertStatus.setText(OraApplication.getInstance().getString(R.string.dashboard_alerts_off, seniorName));
		}
	}

	public void setUpSubscriptionStatus(boolean hasValidSubscription)
	{
		if (hasValidSubscription)
		{
			ivSubscriptionStatus.setImageResource(R.mipmap.ic_subscription_good);
			tvSubscriptionStatus.setText(R.string.dashboard_subscription_good);
		}
		else
		{
			ivSubscriptionStatus.setImageResource(R.mipmap.ic_subscription_disabled);
			tvSubscriptionStatus.setText(R.string.dashboard_subscription_expired);
		}
	}

	public void setSupportNetworkStatus(boolean isInEmergency, String seniorName)
	{
		if (isInEmergency)
		{
			bSupportNetworkStatus.setBackgroundResource(R.drawable.button_support_network_active);
			// Only the active text includes the senior's name; the inactive text is a fixed
			// string.
			bSupportNetworkStatus.setText(OraApplication.getInstance().getString(R.string.dashboard_support_network_active, seniorName));
		}
		else
		{
			bSupportNetworkStatus.setBackgroundResource(R.drawable.button_support_network_inactive);
			bSupportNetworkStatus.setText(R.string.dashboard_support_network_inactive);
		}
	}

	/**
	 * Only the visibility of the bubble changes here: it is hidden for zero or negative counts and
	 * shown otherwise. The count is not written into the view.
	 */
	public void setSupportNotifsBubble(int numberNotifs)
	{
		if (numberNotifs <= 0)
		{
			tvSupportNetworkNotifs.setVisibility(View.GONE);
		}
		else
		{
			tvSupportNetworkNotifs.setVisibility(View.VISIBLE);
		}
	}
}
