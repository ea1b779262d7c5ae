/*
 * Binds each PodUser in a list to a dashboard cell. The list is held by reference, and
 * DashboardFragment edits it through getSeniors and pairs each edit with a notify call. Each bind
 * sets the name, subscription, alert, support-network, connection and last-moved fields through
 * the view holder's setters, loads the photo, and attaches a button listener that passes the bound
 * senior back to the DashboardSeniorClickListeners.
 */
package com.caltara.ora.main.dashboard;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltara.ora.R;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.usericon.UserIconLoader;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class DashboardSeniorAdapter extends RecyclerView.Adapter<DashboardSeniorViewHolder>
{
	private DashboardSeniorClickListeners clickListeners;
	/**
	 * The caller's list itself, not a copy.
	 */
	private ArrayList<PodUser> seniors;

	public DashboardSeniorAdapter(DashboardSeniorClickListeners clickListeners, ArrayList<PodUser> seniors)
	{
		this.seniors = seniors;
		this.clickListeners = clickListeners;
	}

	/**
	 * Returns the live list, so any change to it must be followed by a matching notify call.
	 */
	public ArrayList<PodUser> getSeniors()
	{
		return seniors;
	}

	@Override
	public DashboardSeniorViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dashboard_senior, parent, false);
		return new DashboardSeniorViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DashboardSeniorViewHolder holder, int position)
	{
		PodUser senior = seniors.get(position);
		populateSeniorCell(senior, holder);
	}

	@Override
	public int getItemCount()
	{
		return seniors.size();
	}

	private void populateSeniorCell(PodUser senior, DashboardSeniorViewHolder holder)
	{
		holder.tvSenior.setText(senior.getName());

		holder.setUpSubscriptionStatus(senior.hasActiveSubscription());
		holder.setAlertStatus(senior.hasNotificationsEnabled(), senior.getName());
		holder.setSupportNetworkStatus(senior.isInEmergency(), senior.getName());
		// The view holder handles a null seniorInfo by showing the disconnected state.
		holder.setConnectionStatus(senior.getSeniorInfo());

		// The last-moved time is shown only when info exists and the timestamp is positive;
		// otherwise the unknown text is shown. Joda reads the long as milliseconds since the
		// epoch.
		if (senior.hasSeniorInfo() && senior.getSeniorInfo().getAccelerometerTimestamp() > 0)
			holder.setLastMoved(new DateTime(senior.getSeniorInfo().getAccelerometerTimestamp()));
		else
			holder.tvLastMoved.setText(R.string.dashboard_support_network_activity_unknown);

		//Load senior's photo
		UserIconLoader.loadUserIcon(holder.ivSeniorImage, IconSize.SMALL, senior.getId());

		//Setup support network button
		holder.bSupportNetworkStatus.setOnClickListener(new SupportNetworkClickListener(senior));
	}

	/**
	 * Captures the senior at bind time and forwards taps to the adapter's click listeners.
	 */
	private class SupportNetworkClickListener implements View.OnClickListener
	{
		private PodUser senior;

		public SupportNetworkClickListener(PodUser senior)
		{
			this.senior = senior;
		}

		@Override
		public void onClick(View v)
		{
			clickListeners.supportNetworkClickListener(senior);
		}
	}

	/**
	 * Implemented by DashboardFragment, which opens the support network screen.
	 */
	public interface DashboardSeniorClickListeners
	{
		void supportNetworkClickListener(PodUser senior);
	}
}
