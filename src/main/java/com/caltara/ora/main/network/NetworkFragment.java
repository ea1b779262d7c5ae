/*
 * Shows the user's network of loved ones in a RecyclerView and reloads it each time the fragment
 * resumes. On pause it cancels pending requests through the shared RequestTag. A successful load
 * replaces the NetworkAdapter and rebuilds the options menu, whose edit-alerts item appears only
 * for a non-empty list; a failure shows the error text instead. The fragment also acts as the
 * adapter's click listener, opening AddLovedOneActivity or a help page in the browser. It hands
 * the loaded list to SeniorEditAlertsActivity under the extra key extra.AlertPeople.
 */
package com.caltara.ora.main.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.editalerts.SeniorEditAlertsActivity;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetLovedOnesRequest;
import com.caltara.ora.utils.RecyclerDecorations;
import com.caltara.ora.views.RecyclerListViewHolder;
import com.pi.general.IntentUtils;

import java.util.ArrayList;

public class NetworkFragment extends Fragment
    implements GetLovedOnesRequest.Callback, NetworkAdapter.NetworkClickListener
{
    private RequestTag tag;
    private RecyclerListViewHolder viewHolder;
    private NetworkAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_recyclerview, container, false);
        viewHolder = new RecyclerListViewHolder(rootView);
        // A fresh tag for each created view; onPause cancels requests sent with it.
        tag = new RequestTag();
        initList();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_people_network, menu);
        MenuItem itemEditAlerts = menu.findItem(R.id.action_edit_alerts);
        // adapter stays null until the first successful load, so the item is hidden before then
        // and after a failed first load.
        if (adapter != null && !adapter.getItems().isEmpty())
            itemEditAlerts.setVisible(true);
        else
            itemEditAlerts.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows a person added in AddLovedOneActivity once the user
        // comes back.
        sendGetLovedOneRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests sent with this tag are cancelled here, and onResume sends a new one.
        NetworkManager.getInstance().cancelRequests(tag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_alerts)
        {
            startEditAlertsActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Initializes the list of people. */
    private void initList()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        viewHolder.rvList.setLayoutManager(layoutManager);

        int paddingListItems = (int)getResources().getDimension(R.dimen.person_divider_padding);
        viewHolder.rvList.addItemDecoration(new RecyclerDecorations.TopAndBottomPadding(paddingListItems));
    }

    /** Opens the activity to edit alerts for each person in the network. */
    private void startEditAlertsActivity()
    {
        Intent intent = new Intent(getActivity(), SeniorEditAlertsActivity.class);
        // Reached only through the menu item, which is visible only once adapter is set with a
        // non-empty list, so adapter is non-null here.
        intent.putParcelableArrayListExtra(SeniorEditAlertsActivity.EXTRA_ALERT_PEOPLE, adapter.getItems());
        startActivity(intent);
    }

    /** Gets the people in the user's alert network. */
    private void sendGetLovedOneRequest()
    {
        viewHolder.showLoading();
        new GetLovedOnesRequest(User.getUser().getId(), this, tag).execute();
    }

    @Override
    public void onAddConnectionClick() {
        startActivity(new Intent(getActivity(), AddLovedOneActivity.class));
    }

    @Override
    public void onContactSupportClick() {
        Intent intentHelp = IntentUtils.getOpenBrowserIntent("https://www.companion-app.example/pages/mobile-help");
        startActivity(intentHelp);
    }

    @Override
    public void onGetLovedOnesRequestSuccess(ArrayList<LovedOne> lovedOnes)
    {
        viewHolder.showList();
        // Each load builds a new adapter rather than updating the old one, dropping the previous
        // list.
        adapter = new NetworkAdapter(lovedOnes, this);
        viewHolder.rvList.setAdapter(adapter);
        // Makes onCreateOptionsMenu run again, so the edit-alerts item matches the newly loaded
        // list.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onGetLovedOnesRequestFail(String error)
    {
        viewHolder.showMessage();
        viewHolder.tvMessage.setText(error);
    }
}
