/*
 * Shows a senior's support network screen: a header area, a message list and a box for sending a
 * group message. When the senior is in an emergency, the header becomes a map with the senior's
 * marker and the banner shows a reverse-geocoded address. Otherwise the loved ones are requested
 * and shown as a horizontal list. onCreate reads the senior from the intent, and onResume rebuilds
 * the view and registers a location receiver. onPause cancels tagged requests and unregisters it.
 * The receiver mutates the shared senior object, and map and marker stay null until the map is
 * ready and the icon has loaded.
 */
package com.caltara.ora.main.dashboard.supportnetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.main.dashboard.supportnetwork.messages.MessageFragment;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.models.PodUserInfo;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetLovedOnesRequest;
import com.caltara.ora.network.requests.SendGroupMessageRequest;
import com.caltara.ora.utils.BroadcastUtils;
import com.caltara.ora.utils.GeneralUtils;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.MapUtils;
import com.caltara.ora.utils.usericon.UserIconLoader;
import com.pi.general.DialogUtils;
import com.pi.general.DisplayUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupportNetworkActivity extends AppCompatActivity implements
        GetLovedOnesRequest.Callback, SendGroupMessageRequest.Callback {

    /**
     * Intent extra key for the PodUser parcel; onCreate reads it and every later method
     * dereferences senior, so callers must always supply it.
     */
    public static final String EXTRA_SENIOR = "extra.senior";

    /**
     * One size for loading the senior's picture, scaling the fallback image and cropping the
     * circular marker, so every marker bitmap has the same dimension.
     */
    private static final IconSize ICON_SIZE = IconSize.SMALL;

    private SupportNetworkViewHolder viewHolder;

    /**
     * Shared by every request started here so that onPause can cancel them all at once.
     */
    private RequestTag tag;

    /**
     * Mutated in place by the location receiver, so later map and banner updates read the newest
     * coordinates.
     */
    private PodUser senior;
    /**
     * Set only by the loved-ones success callback, just before it is handed to the people
     * fragment.
     */
    private ArrayList<LovedOne> supportNetwork;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Non-null only after initMapMarker has run with a ready map and a known location;
     * moveMapToSeniorLocation uses it to choose between moving the marker and creating one.
     */
    private Marker marker;

    /**
     * Receives the senior's icon from UserIconLoader; both success and failure end in
     * initMapMarker, so a marker is still added when the picture cannot be loaded.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            initMapMarker(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Fallback is the default user image scaled to an ICON_SIZE square without filtering.
            Bitmap bitmap = Bitmap.createScaledBitmap(GeneralUtils.getDefaultUserImage(), ICON_SIZE.dimens, ICON_SIZE.dimens, false);
            initMapMarker(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_network);
        tag = new RequestTag();
        // Must follow setContentView, because the holder looks its views up in the inflated
        // layout.
        viewHolder = new SupportNetworkViewHolder(this);

        senior = getIntent().getParcelableExtra(EXTRA_SENIOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the fragments are replaced and, outside an emergency, the loved
        // ones are requested again each time the screen returns.
        initView();
        // Registered only while resumed; onPause undoes it.
        registerReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkManager.getInstance().cancelRequests(tag);
        unregisterReceivers();
    }

    private void registerReceivers() {
        // Only local broadcasts with the action "action.LocationUpdated" reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationUpdateReceiver, new IntentFilter(OraConsts.ACTION_LOCATION_UPDATED));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationUpdateReceiver);
    }

    private void initView() {

        viewHolder.bSend.setOnClickListener(view -> handleOnSendClick());

        // The message list is shown in both the emergency and the normal branch.
        showMessages();

        if (senior.isInEmergency()) {
            // No request is made in this branch, so loading is hidden at once instead of in a
            // callback.
            viewHolder.hideLoading();
            viewHolder.tvEmergencyBanner.setVisibility(View.VISIBLE);
            viewHolder.tvEmergencyBanner.setText(getString(R.string.support_active_alert, senior.getName()));
            handleDisplayingMap();
            if (senior.hasLocationInformation()) {
                setAddressBanner();
            } else {
                viewHolder.tvAlertBanner.setText(R.string.support_waiting);
            }
        } else {
            // The header stays empty until the success callback adds the people fragment.
            sendGetFriendsRequest();
            viewHolder.tvAlertBanner.setText(R.string.support_no_active_alert);
            viewHolder.tvEmergencyBanner.setVisibility(View.GONE);
        }
    }

    private void sendGetFriendsRequest() {
        viewHolder.showLoading();
        new GetLovedOnesRequest(senior.getId(), this, tag).execute();
    }

    private void handleOnSendClick() {
        // Trimmed so that input made only of whitespace sends nothing.
        String message = viewHolder.etMessage.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            // show loading for the button
            viewHolder.pbLoading.setVisibility(View.VISIBLE);
            // The sender is the signed-in User; the spinner is hidden again in both send
            // callbacks.
            new SendGroupMessageRequest(senior.getId(), User.getUser().getId(), message, this, tag).execute();
        }
    }

    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, and the keyboard is left alone.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    private void handleDisplayingMap() {
        if (isGoogleMapsAvailable()) {
            showMap();
        } else {
            showMapUnavailableMessage();
        }
    }

    private boolean isGoogleMapsAvailable() {
        // Any result other than SUCCESS, such as missing or outdated services, leads to the
        // placeholder fragment instead of a map.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    private void showMap() {
        // Cleared so that calls made before the new map is ready see a null map and do nothing.
        marker = null;
        map = null;
        mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.asn_v_header_fragment_container, mapFragment).commit();
        // The map arrives later in onMapReady; until then moveMapToSeniorLocation and
        // initMapMarker do nothing.
        mapFragment.getMapAsync(onMapReady);
    }

    private void showMessages() {
        getSupportFragmentManager().beginTransaction().replace(R.id.asn_v_message_fragment_container, MessageFragment.newInstance(senior)).commit();
    }

    private void showMapUnavailableMessage() {
        getSupportFragmentManager().beginTransaction().replace(R.id.asn_v_header_fragment_container, GoogleMapsUnavailableFragment.newInstance()).commit();
    }

    private void showSupportNetworkPeople() {
        getSupportFragmentManager().beginTransaction().replace(R.id.asn_v_header_fragment_container, SupportNetworkPeopleFragment.newInstance(supportNetwork, senior)).commit();
    }

    /**
     * Reverse-geocodes the senior's coordinates, asking for at most one result. It is reached from
     * initView only when location information exists, and from the receiver only after seniorInfo
     * has been set.
     */
    public void setAddressBanner() {
        // The lookup may wait on the network, so it runs off the main thread.
        new Thread(() -> {
            try {
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(senior.getSeniorInfo().getLatitude(), senior.getSeniorInfo().getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    String state = address.getLocality();
                    // getMaxAddressLineIndex is -1 when the address has no lines; otherwise the
                    // first line is shown whole, else feature name and thoroughfare are joined and
                    // shown with the locality.
                    if (address.getMaxAddressLineIndex() > -1) {
                        String shortAddress = address.getAddressLine(0);
                        runOnUiThread(() -> viewHolder.tvAlertBanner.setText(getString(R.string.support_address_short, shortAddress)));
                    } else {
                        String addressString = address.getFeatureName() + " " + address.getThoroughfare();
                        runOnUiThread(() -> viewHolder.tvAlertBanner.setText(getString(R.string.support_address, addressString, state)));
                    }
                } else {
                    // An empty result shows the same waiting text as a failed lookup.
                    runOnUiThread(() -> viewHolder.tvAlertBanner.setText(R.string.support_waiting));
                }
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> viewHolder.tvAlertBanner.setText(R.string.support_waiting));
            }
        }).start();
    }

    /**
     * Centres the camera at zoom 15 on the senior. An existing marker is simply moved; the first
     * time, the icon is loaded and the Target creates the marker. Requires seniorInfo to be
     * present.
     */
    private void moveMapToSeniorLocation() {
        if (map != null) {
            LatLng latLng = new LatLng(senior.getSeniorInfo().getLatitude(), senior.getSeniorInfo().getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, OraConsts.GOOGLE_MAPS_ZOOM_LEVEL));
            if (marker != null) {
                marker.setPosition(latLng);
            } else {
                UserIconLoader.loadUserIcon(target, ICON_SIZE, senior.getId());
            }
        }
    }

    /**
     * Crops the bitmap into an ICON_SIZE circle; without a location no marker is added, so marker
     * stays null and a later location update loads the icon again.
     */
    private void initMapMarker(Bitmap bitmap) {
        if (map != null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getCircularMarkerBitmap(bitmap, ICON_SIZE.dimens)));

            if (senior.hasLocationInformation()) {
                markerOptions.position(new LatLng(senior.getSeniorInfo().getLatitude(), senior.getSeniorInfo().getLongitude()));
                marker = map.addMarker(markerOptions);
            }
        }
    }

    private final OnMapReadyCallback onMapReady = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // The map view is fixed to a height of 200 dp, converted to pixels.
            ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DisplayUtils.dpToPx(200);
                mapFragment.getView().setLayoutParams(layoutParams);
            }
            map = googleMap;
            // All gestures are off, so the map only shows the senior's position.
            map.getUiSettings().setAllGesturesEnabled(false);

            if (senior.hasLocationInformation()) {
                moveMapToSeniorLocation();
            } else {
                // With no location the icon still loads, but initMapMarker adds nothing; the first
                // valid location broadcast then goes through moveMapToSeniorLocation and creates
                // the marker.
                UserIconLoader.loadUserIcon(target, ICON_SIZE, senior.getId());
            }
        }
    };

    /**
     * Acts only for this senior, only during an emergency, and only when GeneralUtils.validLatLong
     * accepts the pair; missing extras are read as 0 before that check.
     */
    private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update senior info, address and location
            String seniorId = intent.getStringExtra(BroadcastUtils.EXTRA_SENIOR_ID);
            double latitude = intent.getDoubleExtra(BroadcastUtils.EXTRA_LATITUDE, 0);
            double longitude = intent.getDoubleExtra(BroadcastUtils.EXTRA_LONGITUDE, 0);
            if (senior.getId().equals(seniorId) && senior.isInEmergency() && GeneralUtils.validLatLong(latitude, longitude)) {
                // Existing info is updated in place; otherwise new info is created with the
                // current time as its update timestamp.
                if (senior.hasSeniorInfo()) {
                    senior.getSeniorInfo().setLatitude(latitude);
                    senior.getSeniorInfo().setLongitude(longitude);
                    senior.getSeniorInfo().setLocationUpdatedTimestamp(System.currentTimeMillis());
                } else {
                    PodUserInfo seniorInfo = new PodUserInfo(latitude, longitude, System.currentTimeMillis());
                    senior.setSeniorInfo(seniorInfo);
                }
                // The camera moves first, then the banner is geocoded again for the new position.
                moveMapToSeniorLocation();
                setAddressBanner();
            }
        }
    };

    @Override
    public void onGetLovedOnesRequestSuccess(ArrayList<LovedOne> supportNetwork) {
        viewHolder.hideLoading();
        this.supportNetwork = supportNetwork;
        showSupportNetworkPeople();
    }

    @Override
    public void onGetLovedOnesRequestFail(String errorMessage) {
        viewHolder.hideLoading();
        DialogUtils.showMessageAlertDialog(this, errorMessage);
    }

    @Override
    public void onSendGroupMessageSuccess() {
        // On success the keyboard is closed, the input is cleared, the spinner is hidden and a
        // broadcast announces that messages changed.
        dismissKeyboard();
        viewHolder.etMessage.getText().clear();
        viewHolder.pbLoading.setVisibility(View.GONE);
        BroadcastUtils.sendMessageUpdateBroadcast();
    }

    @Override
    public void onSendGroupMessageFail(String errorMessage) {
        // The typed text is kept on failure, so it can be sent again.
        viewHolder.pbLoading.setVisibility(View.GONE);
        DialogUtils.showMessageAlertDialog(this, errorMessage);
    }
}
