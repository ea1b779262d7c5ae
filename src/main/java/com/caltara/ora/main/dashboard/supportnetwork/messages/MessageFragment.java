/*
 * Shows one senior's support-network messages and lets the user call the senior or the emergency
 * number from the adapter's emergency cells. onResume registers a local broadcast receiver and
 * starts the first fetch if no adapter exists yet. Emergency or message update broadcasts trigger
 * further fetches. onPause unregisters the receiver, cancels every request under the shared tag
 * and clears the in-flight flag. The first non-empty response builds the adapter from stored
 * messages; later responses are sorted, trimmed and prepended.
 */
package com.caltara.ora.main.dashboard.supportnetwork.messages;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.caltara.ora.BuildConfig;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.models.EmergencyAction;
import com.caltara.ora.models.OraMessage;
import com.caltara.ora.models.OraMessageType;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetNewsfeedRequest;
import com.caltara.ora.network.requests.SetEmergencyStatusRequest;
import com.caltara.ora.utils.PhoneUtils;
import com.caltara.ora.utils.RealmHelper;
import com.caltara.ora.utils.RecyclerDecorations;
import com.caltara.ora.utils.TimestampUtils;
import com.caltara.ora.views.RecyclerListViewHolder;
import com.pi.general.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MessageFragment extends Fragment
        implements GetNewsfeedRequest.Callback, MessageAdapter.MessageClickListener {
    private static final String EXTRA_SENIOR = "extra.senior";
    private static final OraMessageType MESSAGE_TYPE = OraMessageType.SUPPORT_NETWORK;

    private RequestTag tag;

    private RecyclerListViewHolder viewHolder;
    private MessageAdapter adapter;
    private PodUser senior;
    /**
     * Allows only one newsfeed fetch at a time. It is reset on success, on failure and in onPause,
     * because a cancelled request gets no callback and would otherwise block every later fetch.
     */
    private boolean isRetrievingMessages;

    public static MessageFragment newInstance(PodUser senior) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SENIOR, senior);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been created through newInstance; otherwise getArguments()
        // returns null and this line throws.
        senior = getArguments().getParcelable(EXTRA_SENIOR);
        // One tag for every newsfeed request, so onPause can cancel them all with a single call.
        tag = new RequestTag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_recyclerview, container, false);
        viewHolder = new RecyclerListViewHolder(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();

        // The adapter stays null after a failed or empty first load, so each resume retries until
        // messages arrive.
        if (adapter == null) {
            viewHolder.showLoading();
            sendGetNewsfeedRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
        NetworkManager.getInstance().cancelRequests(tag);
        isRetrievingMessages = false;
    }

    /**
     * Register actions to receive.
     */
    private void registerReceivers() {
        // The same receiver is registered with two filters; the single unregisterReceiver call in
        // onPause removes both registrations.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(informationUpdateReceiver, new IntentFilter(OraConsts.ACTION_EMERGENCY_UPDATED));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(informationUpdateReceiver, new IntentFilter(OraConsts.ACTION_MESSAGES_UPDATED));
    }

    /**
     * Unregister actions to receive.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(informationUpdateReceiver);
    }

    /**
     * Initializes the content list and adds the adapter and decorations.
     */
    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Combined with reverse layout, adapter position 0 is drawn at the bottom, so the newest
        // message sits at the bottom and older ones stack above it.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        viewHolder.rvList.setLayoutManager(layoutManager);

        // Add decorations and set adapter
        int padding = (int) getResources().getDimension(R.dimen.half_margin);
        viewHolder.rvList.addItemDecoration(new RecyclerDecorations.TopAndBottomPaddingReverseStack(padding));

        viewHolder.rvList.setAdapter(adapter);
    }

    /**
     * Show empty state when no messages were found.
     */
    private void showEmptyState() {
        viewHolder.showMessage();
        viewHolder.tvMessage.setText(R.string.message_none);
    }

    /**
     * Send request to get messages.
     */
    private void sendGetNewsfeedRequest() {
        if (!isRetrievingMessages) {
            isRetrievingMessages = true;
            // Asks only for messages newer than the timestamp stored for this senior, which
            // onGetNewsfeedSuccess advances after each response.
            new GetNewsfeedRequest(senior.getId(), TimestampUtils.getSupportNetworkMessagesTimestamp(senior.getId()),
                    this, tag).execute();
        }
    }

    /**
     * Perform the dial to the input number.
     * Will do call/dial depending if the permission is granted.
     */
    private void makePhoneCall(String number, boolean isCallingToSenior) {
        // The listener is started before the call intent is launched, so the off-hook transition
        // is not missed.
        PhoneUtils.startPhoneListener(new EmergencyPhoneStateListener(isCallingToSenior));

        Intent intent;
        // ACTION_CALL places the call at once and needs CALL_PHONE; without that permission,
        // ACTION_DIAL only opens the dialer with the number filled in.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL);
        } else {
            intent = new Intent(Intent.ACTION_DIAL);
        }
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    // ---------- Callbacks -----------

    /**
     * Listens to actions when emergency or messages are updated.
     */
    private BroadcastReceiver informationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action leads here; if a fetch is already running, sendGetNewsfeedRequest
            // ignores the broadcast.
            sendGetNewsfeedRequest();
        }
    };

    /*
     * MESSAGE ADAPTER CALLBACKS
     */
    @Override
    public void onCallSeniorClick() {
        // The emergency status is reported only when a call will actually be made; an invalid
        // number just shows a toast.
        if (PhoneUtils.isValidNumber(senior.getPhoneNumber())) {
            new SetEmergencyStatusRequest(senior.getId(), User.getUser().getId(),
                    EmergencyAction.LOVED_ONE_CALLED_SENIOR)
                    .execute();
            makePhoneCall(senior.getPhoneNumber(), true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.message_invalid_phone_number, senior.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCall911Click() {
        new SetEmergencyStatusRequest(senior.getId(), User.getUser().getId(), EmergencyAction.LOVED_ONE_CALLED_911)
                .execute();
        makePhoneCall(BuildConfig.EMERGENCY_PHONE, false);
    }

    /*
     * GET NEWSFEED REQUEST CALLBACKS
     */
    @Override
    public void onGetNewsfeedSuccess(ArrayList<OraMessage> messages) {
        viewHolder.showList();
        isRetrievingMessages = false;

        // Add messages in DB
        RealmHelper.addMessages(messages, senior.getId(), MESSAGE_TYPE);
        // Messages are stored and the timestamp advanced before the adapter branch runs, so the
        // first-load branch reads them back from storage.
        TimestampUtils.setLatestTimestamp(senior.getId(), messages);

        // An empty first response leaves the adapter null, so the empty state shows and the next
        // broadcast or resume retries the initial load.
        if (adapter == null && messages.isEmpty()) {
            // Show empty state
            showEmptyState();
        } else if (adapter == null) {
            // Add adapter
            adapter = new MessageAdapter(RealmHelper.getAllMessages(senior.getId(), MESSAGE_TYPE), senior, this);
            initList();
            // Position 0 is the newest message, which the reverse layout places at the bottom.
            viewHolder.rvList.scrollToPosition(0);
        } else {
            // Add new messages to the adapter
            Collections.sort(messages);
            // Removes the last message after sorting, which is taken to repeat one already shown.
            if (!messages.isEmpty()) {
                // For example, three fetched messages become two after sorting, and only those two
                // are prepended.
                messages.remove(messages.size() - 1);
            }
            // Inserted at index 0, the newest end, so they appear at the bottom of the reversed
            // list.
            adapter.addNewMessages(messages);
        }
    }

    @Override
    public void onGetNewsfeedFail(String errorMessage) {
        isRetrievingMessages = false;
        // A failure before any list exists shows the error and the empty state; a later failure
        // keeps the current list on screen.
        if (adapter == null) {
            DialogUtils.showMessageAlertDialog(getActivity(), errorMessage);
            showEmptyState();
        } else {
            viewHolder.showList();
        }
    }

    /**
     * Emergency phone listener to identify the call state and set done cell.
     */
    private class EmergencyPhoneStateListener extends PhoneStateListener {
        private boolean isCallingSenior;

        public EmergencyPhoneStateListener(boolean isCallingSenior) {
            this.isCallingSenior = isCallingSenior;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the off-hook state counts, meaning the call has connected or started dialing.
            // Stopping the listener afterwards keeps later state changes from touching the adapter
            // again.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (isCallingSenior) {
                    // Switches the top emergency cell from the call-senior button to the call-911
                    // or dismiss cell.
                    adapter.setCallSeniorFinished();
                } else {
                    // Removes the top emergency cell; this is the same path the dismiss button
                    // takes.
                    adapter.setCall911Finished();
                }
                PhoneUtils.stopPhoneListener(this);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
