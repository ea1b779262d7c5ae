/*
 * Tabbed main screen: a ViewPager backed by MainPagerAdapter, with TabLayout labels and icons
 * taken from MainTab in the same subscription-dependent order. While resumed, a local
 * "action.UserStatusUpdated" broadcast makes the adapter re-read the subscription and rebuilds the
 * tabs. On resume it starts push registration if the user has no device id, and as the
 * AttachDeviceRequest callback it stores a returned id. Back presses go to the Help tab's own
 * history first.
 */
package com.caltara.ora.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.main.help.HelpFragment;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.AttachDeviceRequest;
import com.caltara.ora.pushnotifications.RegisterPushNotificationsTask;
import com.pi.general.DialogUtils;
import com.pi.general.PermissionRequester;

import java.util.List;

public class MainActivity extends AppCompatActivity implements AttachDeviceRequest.Callback {
    /**
     * Holds only CALL_PHONE, which is requested for senior users.
     */
    private static final String[] PERMISSION_CALL_PHONE = new String[]{Manifest.permission.CALL_PHONE};

    private RequestTag tag;
    private MainViewHolder viewHolder;
    private MainPagerAdapter adapter;

    /**
     * On a status update the adapter refreshes its subscription flag first; setupViews then
     * reattaches it and relabels the tabs for the new count.
     */
    private BroadcastReceiver userStatusUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
            setupViews();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tag = new RequestTag();
        viewHolder = new MainViewHolder(this);
        adapter = new MainPagerAdapter(getSupportFragmentManager());

        requestPhonePermission();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerGcmToken();
        // Registered in onResume and unregistered in onPause, so updates are handled only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(userStatusUpdateReceiver, new IntentFilter(OraConsts.ACTION_USER_STATUS_UPDATED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkManager.getInstance().cancelRequests(tag);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userStatusUpdateReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Reads the adapter's registry instead of creating a fragment; it yields null if
                // the page is not instantiated, and instanceof then fails.
                Fragment fragment = adapter.getRegisteredTab(viewHolder.vpPager.getCurrentItem());
                // Back is consumed only when the current page is the Help tab and it reports
                // history to go back through; otherwise default handling runs.
                if (fragment instanceof HelpFragment && ((HelpFragment) fragment).canGoBack()) {
                    ((HelpFragment) fragment).onBackPressed();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void requestPhonePermission() {
        if (User.getUser().isSenior()) {
            PermissionRequester permissionHandler = new PermissionRequester(this, PERMISSION_CALL_PHONE, true);
            // When the requester reports that a rationale is due, an explanation dialog is shown
            // instead of asking directly.
            if (permissionHandler.shouldShowPermissionRationales()) {
                permissionHandler.showRationalDialog(null, getString(R.string.required_phone_state));
            } else {
                permissionHandler.requestPermissions();
            }
        }
    }

    private void setupViews() {
        viewHolder.vpPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so setupTabs must run after it or
        // its texts and icons would be replaced.
        viewHolder.tlTabs.setupWithViewPager(viewHolder.vpPager);
        setupTabs();
    }

    private void setupTabs() {
        // This is the same ordering call the adapter uses. Without a subscription the list is
        // DASHBOARD, PROFILE, HELP, so tab 0 gets the dashboard title and icon.
        List<MainTab> mainTabs = MainTab.getOrderedTabs(User.getUser().hasActiveSubscription());

        for (int i = 0; i < mainTabs.size(); i++) {
            MainTab tab = mainTabs.get(i);
            TabLayout.Tab layoutTab = viewHolder.tlTabs.getTabAt(i);
            layoutTab.setText(tab.titleId);
            layoutTab.setIcon(tab.iconId);
        }
    }

    // PUSH NOTIFICATION.

    private void registerGcmToken() {
        User currentUser = User.getUser();
        // Registration starts only while no device id is stored; onAttachDeviceSuccess is where a
        // returned id gets saved.
        if (!currentUser.hasDeviceId()) {
            new RegisterPushNotificationsTask(this, tag).execute();
        }
    }

    @Override
    public void onAttachDeviceSuccess(String deviceId) {
        User.getUser().setDeviceId(deviceId);
    }

    @Override
    public void onAttachDeviceFail(String error) {
        DialogUtils.showMessageAlertDialog(this, error);
    }
}
