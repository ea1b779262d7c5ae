package com.caltara.ora.main.dashboard.supportnetwork;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltara.ora.R;

/**
 * Takes the map's place in the support network header when Google Play services is unavailable.
 */
public class GoogleMapsUnavailableFragment extends Fragment {

    public static GoogleMapsUnavailableFragment newInstance() {
        return new GoogleMapsUnavailableFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_google_maps_unavailable, container, false);
    }
}
