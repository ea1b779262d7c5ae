package com.caltara.ora.main.oralinks;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.link.configuration.LinkFactoryResetter;
import com.caltara.ora.link.configuration.LinkReconnecter;
import com.caltara.ora.linksetup.LinkSetupActivity;
import com.caltara.ora.models.link.Link;
import com.pi.general.ByteUtils;
import com.pi.general.DialogUtils;

public class OraLinksFragment extends Fragment implements LinkFactoryResetter, LinkReconnecter {
    /**
     * Timeout in milliseconds: the BLE off time plus the on time, each read from a byte value and
     * taken as seconds.
     */
    static final int FACTORY_RESET_TIMEOUT = ByteUtils.toInt(OraConsts.BLE_CONNECTION_TIME_OFF) * OraConsts.ONE_SECOND_MS + ByteUtils.toInt(OraConsts.BLE_CONNECTION_TIME_ON) * OraConsts.ONE_SECOND_MS;

    private OraLinksAdapter   adapter;
    private OraLinksViewHolder viewHolder;

    /**
     * Posts the factory-reset timeout on the thread that created the view.
     */
    Handler handler;
    Runnable factoryResetRunnable;

    private boolean           inRemoveMode;
    private ProgressDialog    removeLinkDialog;
    private ProgressDialog    reconnectLinkDialog;

    private final View.OnClickListener addLinkClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LinkSetupActivity.class);
            startActivity(intent);
        }
    };

    private final BroadcastReceiver linksChangedReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
            if (getActivity() != null) getActivity().invalidateOptionsMenu();
            // reconnectLinkDialog is created in onCreateView, which always runs before onResume
            // registers this receiver.
            if (reconnectLinkDialog.isShowing())   reconnectLinkDialog.dismiss();
            setFooter(adapter.getCount() <= 0);
        }
    };


    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate parent view for links view.
        View view = inflater.inflate(R.layout.fragment_ora_links, container, false);

        // Inflate footer view for the links list.
        View footer = View.inflate(getContext(), R.layout.footer_ora_links, null);

        // Create a viewholder to help out in setting up the layouts.
        viewHolder = new OraLinksViewHolder(view, footer);

        // Create the adapter which will be displayed on the list view.
        adapter = new OraLinksAdapter(this, this);

        // Initialise some instance variables.
        inRemoveMode = false;
        // The dialogs are created here because the receiver and the click callbacks dereference
        // them without checking.
        removeLinkDialog = new ProgressDialog(getActivity());
        reconnectLinkDialog = new ProgressDialog(getActivity());

        //Init the handler for the factory reset timeout
        handler = new Handler();

        // Add footer to list view.
        viewHolder.lvLinks.addFooterView(footer);

        // Set add a link button listener.
        viewHolder.bAddALink.setOnClickListener(addLinkClickListener);

        // Set list adapter.
        viewHolder.lvLinks.setAdapter(adapter);

        // Refresh footer visibility.
        setFooter(adapter.getCount() <= 0);

        // Set our options menu to apply to this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override public void onResume() {
        // Handle resume
        super.onResume();

        // Register for links changed events.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(linksChangedReceiver, OraConsts.INTENT_FILTER_LINKS_CHANGED);

        // Set foreground mode.
        OraApplication.getInstance().setForegroundMode(true);

        // Refresh data incase of a change.
        adapter.notifyDataSetChanged();
        // The footer (add button and empty-state text) only shows when there are no links.
        setFooter(adapter.getCount() <= 0);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate our options menu.
        inflater.inflate(R.menu.menu_ora_links, menu);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // Handle prepare options menu.
        super.onPrepareOptionsMenu(menu);

        // Both remove menu items are hidden whenever there are no links.
        boolean hideMenuItems = OraLinks.getInstance().getOraLinks().isEmpty();

        // Show/hide the remove link menu item.
        menu.findItem(R.id.action_remove_links).setVisible(!inRemoveMode && !hideMenuItems);

        // Show/hide the done removing link menu item.
        menu.findItem(R.id.action_done_removing_links).setVisible(inRemoveMode && !hideMenuItems);
    }

    @Override public void onPause() {
        // Handle pause.
        super.onPause();

        // Unregister for link change events.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(linksChangedReceiver);

        // Set foreground mode to false.
        OraApplication.getInstance().setForegroundMode(false);

        // Dismiss the remove link dialog.
        removeLinkDialog.dismiss();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // A pending reset timeout and the reconnect dialog end with the view.
        handler.removeCallbacks(factoryResetRunnable);
        reconnectLinkDialog.dismiss();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle options menu item selected.
        int id = item.getItemId();

        // Handle remove links and done removing links options menu item.
        if (id == R.id.action_done_removing_links || id == R.id.action_remove_links) {
            changeRemoveMode();
            return true;
        }

        // Leave default menu processing intact.
        return super.onOptionsItemSelected(item);
    }

    private void setFooter(boolean visible)   {
        viewHolder.bAddALink               .setVisibility(visible ? View.VISIBLE : View.GONE);
        viewHolder.tvNoLinksDescription    .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both the menu and the adapter read inRemoveMode, so both are refreshed after the flip.
     */
    private void changeRemoveMode() {
        // Flip in remove mode.
        inRemoveMode = !inRemoveMode;

        // Refresh the options menu.
        getActivity().invalidateOptionsMenu();

        // Set remove mode on the adapter.
        adapter.setInRemoveMode(inRemoveMode);
    }

    @Override public void reconnectLinkClicked(Link link) {
        // Set dialog message.
        reconnectLinkDialog.setMessage(OraLinksFragment.this.getString(R.string.link_reconnect_message));

        // Set dialog cancelable.
        reconnectLinkDialog.setCancelable(true);

        // Show dialog.
        reconnectLinkDialog.show();

        // Make a reconnect to link listener and invoke a reconnect request.
        ReconnectToLinkListener reconnectToLinkListener = new ReconnectToLinkListener(link);
        // The service is bound only for this one call and unbound once the reconnect has been
        // asked for.
        reconnectToLinkListener.reconnectClicked();
    }

    @Override
    public void removeLinkClicked(Link link){
        // Show ok/cancel dialog confirming the remove.
        DialogUtils.showOkCancelDialog(getActivity(),
                getString(R.string.link_remove_confirmation),
                getString(R.string.remove),
                new ConfirmFactoryResetClickListener(link),
                getString(R.string.cancel),
                null);
    }

    /**
     * May be called off the UI thread, so the UI work is posted with runOnUiThread. Removing the
     * callback first stops the timeout from firing afterwards.
     */
    @Override
    public void onRemoveSuccess() {
        //Stop the factory reset runnable
        handler.removeCallbacks(factoryResetRunnable);
        if (getActivity() == null) return;

        //Handle success
        getActivity().runOnUiThread(() -> {
            //Hide the loading dialog
            removeLinkDialog.dismiss();

            //Exit remove mode and display success indicator
            if (inRemoveMode) changeRemoveMode();
            Toast.makeText(getActivity(), R.string.link_removed, Toast.LENGTH_SHORT).show();

            //Update menu/view visibilities
            getActivity().invalidateOptionsMenu();
            setFooter(adapter.getCount() <= 0);
        });
    }

    @Override
    public void onRemoveFail() {
        //Stop the factory reset runnable
        handler.removeCallbacks(factoryResetRunnable);
        if (getActivity() == null) return;

        //Handle failure
        getActivity().runOnUiThread(() -> {
            //Hide the loading dialog
            removeLinkDialog.dismiss();

            //Exit remove mode and display failure indicator
            if (inRemoveMode) changeRemoveMode();
            // After a failed reset, the link service is started again.
            DialogUtils.showMessageAlertDialog(getActivity(), getString(R.string.link_remove_failed));

            //Start the link service
            getActivity().startService(new Intent(getActivity(), OraLinkService.class));
        });
    }

    /**
     * Runs on the handler's thread once FACTORY_RESET_TIMEOUT passes with no success or failure
     * callback. It then offers to remove the link directly.
     */
    public void onFactoryResetTimeout(Link link) {
        //Hide the loading dialog
        removeLinkDialog.dismiss();

        //Exit remove link mode
        if (inRemoveMode) changeRemoveMode();

        //As the service has not reported back, display an alert
        DialogUtils.showOkCancelDialog(getActivity(),
                getString(R.string.link_remove_timeout),
                getString(R.string.remove),
                new ConfirmRemoveClickListener(link),
                getString(R.string.cancel),
                (dialog, which) -> getActivity().startService(new Intent(getActivity(), OraLinkService.class))); //Start the link service
    }

    /**
     * Confirms a plain removal after the timeout: binds to the service, asks it to remove the link
     * by address, then unbinds.
     */
    private class ConfirmRemoveClickListener implements DialogInterface.OnClickListener {
        private final Link link;

        public ConfirmRemoveClickListener(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(getActivity(), OraLinkService.class);
            // Flags 0 means the bind does not create the service. The callback only fires while
            // the service is running.
            getActivity().bindService(intent, serviceConnection, 0);
        }

        private ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((OraLinkService.LocalBinder) service).getService().removeLink(link.getAddress());
                getActivity().unbindService(serviceConnection);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Confirms a factory reset. It shows a progress dialog that can't be cancelled, and that
     * dialog stays up until success, failure or the timeout.
     */
    class ConfirmFactoryResetClickListener implements DialogInterface.OnClickListener {
        final Link link;

        public ConfirmFactoryResetClickListener(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //Set dialog message
            removeLinkDialog.setMessage(getString(R.string.link_removing));

            //Set dialog cancelable
            removeLinkDialog.setCancelable(false);

            //Show dialog
            removeLinkDialog.show();

            //Invoke a OraLinkService reset on the Link
            Intent intent = new Intent(getActivity(), OraLinkService.class);
            // Flags 0 means the bind does not create the service. If it isn't running, the dialog
            // stays open and no timeout is posted.
            getActivity().bindService(intent, serviceConnection, 0);
        }

        private final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                ((OraLinkService.LocalBinder) service).getService().factoryReset(OraLinksFragment.this, link);
                getActivity().unbindService(serviceConnection);

                //Start a timer in case the call times out.
                factoryResetRunnable = () -> onFactoryResetTimeout(link);
                // The timeout is armed only after factoryReset has been requested. Both outcome
                // callbacks remove it with removeCallbacks.
                handler.postDelayed(factoryResetRunnable, FACTORY_RESET_TIMEOUT);
            }

            @Override public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

    /**
     * Binds to the service just long enough to ask it to reconnect to one link.
     */
    private class ReconnectToLinkListener {
        private final Link link;

        public ReconnectToLinkListener(Link link) {
            this.link = link;
        }

        public void reconnectClicked() {
            Intent intent = new Intent(getActivity(), OraLinkService.class);
            getActivity().bindService(intent, reconnectServiceConnection, 0);
        }

        private ServiceConnection reconnectServiceConnection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                ((OraLinkService.LocalBinder) service).getService().reconnectToLink(link);
                getActivity().unbindService(reconnectServiceConnection);
            }

            @Override public void onServiceDisconnected(ComponentName name) {
            }
        };
    }

}
