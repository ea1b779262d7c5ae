/*
 * Shows the signed-in user's pod users as a list and keeps that list current. Each time the
 * fragment resumes, it shows a loading state, sends GetPodUsersRequest and listens for location
 * and emergency broadcasts, and any such broadcast sends the request again. On pause, pending
 * requests are cancelled through the shared tag and the receiver is unregistered. The first
 * non-empty response sorts the users and builds the adapter. Later responses are merged into the
 * adapter's own list: entries are matched by id, changed ones are replaced, missing ones are
 * removed and new ones are inserted in sorted position, each with its matching notify call.
 */
package com.caltara.ora.main.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.editalerts.LovedOnesEditAlertsActivity;
import com.caltara.ora.main.dashboard.supportnetwork.SupportNetworkActivity;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetPodUsersRequest;
import com.caltara.ora.utils.RecyclerDecorations;
import com.caltara.ora.views.RecyclerListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class DashboardFragment extends Fragment implements DashboardSeniorAdapter.DashboardSeniorClickListeners,
		GetPodUsersRequest.Callback
{
	/**
	 * Every request carries this tag, so onPause can cancel all of them with one call; it is
	 * created in onCreateView, before onResume first sends a request.
	 */
	private RequestTag tag;
	private RecyclerListViewHolder viewHolder;

	/**
	 * Stays null until the first non-empty successful response. Whether it is null decides between
	 * building the list and merging into it, and it also decides whether the edit-alerts menu item
	 * is shown.
	 */
	private DashboardSeniorAdapter adapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the edit-alerts item never
		// appears.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.view_recyclerview, container, false);
		tag = new RequestTag();
		viewHolder = new RecyclerListViewHolder(contentView);

		return contentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_people_network, menu);

		//Setup edit alerts menu option
		MenuItem menuItem = menu.findItem(R.id.action_edit_alerts);

		// The edit-alerts item is shown only when the adapter exists and has at least one senior
		// to pass to the next screen.
		if (adapter != null && adapter.getItemCount() > 0)
		{
			menuItem.setVisible(true);
		}
		else
		{
			menuItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_edit_alerts)
		{
			startEditAlertsActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The loading state lasts until a callback calls showList or showMessage.
		viewHolder.showLoading();

		sendGetSeniorRequest();
		// Registering here and unregistering in onPause keeps the receiver active only while the
		// fragment is resumed.
		registerReceivers();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Cancelling by tag stops in-flight responses from reaching the callbacks while the
		// fragment is paused.
		NetworkManager.getInstance().cancelRequests(tag);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(informationUpdateReceiver);
	}

	private void registerReceivers()
	{
		// The same receiver is registered under two filters; the single unregisterReceiver call in
		// onPause removes both registrations.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(informationUpdateReceiver, new IntentFilter(OraConsts.ACTION_LOCATION_UPDATED));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(informationUpdateReceiver, new IntentFilter(OraConsts.ACTION_EMERGENCY_UPDATED));
	}

	/**
	 * Either broadcast triggers a full refetch; because the adapter usually exists by then, the
	 * result is merged rather than rebuilt.
	 */
	private BroadcastReceiver informationUpdateReceiver = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			sendGetSeniorRequest();
		}
	};

	private void startEditAlertsActivity()
	{
		Intent intent = new Intent(getActivity(), LovedOnesEditAlertsActivity.class);
		// Passes the adapter's live list. It is reached only through the menu item, which is
		// visible only once the adapter has items.
		intent.putExtra(LovedOnesEditAlertsActivity.EXTRA_ALERT_PEOPLE, adapter.getSeniors());
		startActivity(intent);
	}

	private void updateView(ArrayList<PodUser> seniors)
	{
		if (adapter == null)
		{
			// The menu is rebuilt on the first load so that the edit-alerts visibility check in
			// onCreateOptionsMenu can see the new adapter.
			getActivity().invalidateOptionsMenu();
			// Uses PodUser's natural ordering; addNewSeniors relies on the shown list being in
			// this same order.
			Collections.sort(seniors);
			initList(seniors);
		}
		else
		{
			updateList(seniors); //Seniors partial update
		}
	}

	private void initList(ArrayList<PodUser> seniors)
	{
		//Set RV Layout Manager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		viewHolder.rvList.setLayoutManager(linearLayoutManager);

		int padding = (int) getResources().getDimension(R.dimen.person_divider_padding);
		// The second padding is twice the first; for example, a dimension of 8px gives 8 and 16.
		viewHolder.rvList.addItemDecoration(new RecyclerDecorations.TopAndBottomDiffPadding(padding, padding * 2));

		//Set adapter
		adapter = new DashboardSeniorAdapter(this, seniors);
		viewHolder.rvList.setAdapter(adapter);
	}

	private void updateList(List<PodUser> seniors)
	{
		// Keyed by id. If ids are duplicated, the later entry wins.
		Map<String, PodUser> seniorsMap = getSeniorsMap(seniors);

		//First we update the existing shown seniors
		updateExistingSeniors(seniorsMap);

		//Then we add the new ones in correct positions
		if (!seniorsMap.isEmpty()) //Still more remaining?
			addNewSeniors(seniorsMap);
	}

	private Map<String, PodUser> getSeniorsMap(List<PodUser> seniors)
	{
		Map<String, PodUser> seniorsMap = new HashMap<>();
		for (PodUser senior : seniors)
		{
			seniorsMap.put(senior.getId(), senior);
		}
		return seniorsMap;
	}

	private void updateExistingSeniors(Map<String, PodUser> remainingSeniors)
	{
		// Edits the adapter's list in place, so each change has to be followed by the notify call
		// for its current position.
		ListIterator<PodUser> iterator = adapter.getSeniors().listIterator();

		while (iterator.hasNext())
		{
			// The index is read before next(). After a removal, the following items shift down by
			// one. For example, in [A,B,C], removing B notifies position 1, and C is then read at
			// nextIndex 1, which matches the adapter.
			int index = iterator.nextIndex();
			PodUser senior = iterator.next();

			if (remainingSeniors.containsKey(senior.getId())) //Senior still in list, update if needed
			{
				PodUser newSenior = remainingSeniors.remove(senior.getId());
				if (senior.hasUpdated(newSenior)) //Update needed?
				{
					// Removing and then adding at the cursor puts the new object in the same
					// position without re-sorting, and leaves the cursor past it so the loop
					// continues with the next item.
					iterator.remove();
					iterator.add(newSenior);
					adapter.notifyItemChanged(index);
				}
			}
			else //Senior no longer in list, remove
			{
				iterator.remove();
				adapter.notifyItemRemoved(index);
			}
		}
	}

	/**
	 * Merges the sorted new seniors into the already sorted shown list in one pass.
	 */
	private void addNewSeniors(Map<String, PodUser> remainingSeniorsMap)
	{
		ListIterator<PodUser> iterator = adapter.getSeniors().listIterator();
		List<PodUser> seniorsToAdd = new ArrayList<>(remainingSeniorsMap.values());
		Collections.sort(seniorsToAdd);

		while (iterator.hasNext() && !seniorsToAdd.isEmpty())
		{
			int index = iterator.nextIndex();
			PodUser senior = iterator.next();
			// When the shown item sorts after the next candidate, previous() steps back and the
			// candidate is inserted before it. The same item is then compared again with the
			// following candidate. For example, [B,D] merged with [A,C]: A goes in at 0, B is
			// compared with C and stays, then C goes in before D at 2, giving [A,B,C,D].
			if (senior.compareTo(seniorsToAdd.get(0)) > 0)
			{
				iterator.previous();
				iterator.add(seniorsToAdd.remove(0));
				adapter.notifyItemInserted(index);
			}
		}

		//Still more missing? Add to the end of the list
		for (PodUser senior : seniorsToAdd)
		{
			iterator.add(senior);
			adapter.notifyItemInserted(adapter.getItemCount() - 1);
		}
	}

	private void sendGetSeniorRequest()
	{
		// Results come back through the two callbacks below.
		new GetPodUsersRequest(User.getUser().getId(), this, tag).execute();
	}

	//region SeniorsActions
	//================================================================================================================================
	@Override
	public void supportNetworkClickListener(PodUser senior)
	{
		// Opens the support network screen for the senior whose button was tapped.
		Intent intent = new Intent(getActivity(), SupportNetworkActivity.class);
		intent.putExtra(SupportNetworkActivity.EXTRA_SENIOR, senior);
		startActivity(intent);
	}
	//================================================================================================================================
	//endregion

	//region GetSeniorsRequest Callback
	//================================================================================================================================
	@Override
	public void onGetPodUsersRequestSuccess(ArrayList<PodUser> seniors)
	{
		// The list is shown first; in the empty state, showMessage below replaces it.
		viewHolder.showList();

		// A null or empty result leaves the adapter and its list untouched and only shows the
		// no-seniors message.
		if (seniors != null && seniors.size() > 0)
			updateView(seniors);
		else //Empty State
		{
			viewHolder.showMessage();
			viewHolder.tvMessage.setText(R.string.dashboard_no_seniors);
		}
	}

	@Override
	public void onGetPodUsersRequestFail(String errorMessage)
	{
		// The server's error text is shown as it is.
		viewHolder.showMessage();
		viewHolder.tvMessage.setText(errorMessage);
	}
	//================================================================================================================================
	//endregion
}
