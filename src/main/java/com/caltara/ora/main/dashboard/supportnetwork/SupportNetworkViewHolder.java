/*
 * Looks up the support network screen's views once and toggles between the loading spinner and the
 * content area.
 */
package com.caltara.ora.main.dashboard.supportnetwork;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltara.ora.R;

public class SupportNetworkViewHolder {

    public final TextView tvAlertBanner;
    public final TextView tvEmergencyBanner;
    public final EditText etMessage;
    public Button bSend;
    public final ProgressBar pbLoading;
    public final View vContent;

    /**
     * Must be built after the activity has set its content view, otherwise findViewById finds no
     * views.
     */
    public SupportNetworkViewHolder(Activity activity) {
        pbLoading = (ProgressBar) activity.findViewById(R.id.asn_pb_loading);
        vContent = activity.findViewById(R.id.asn_v_content);
        tvAlertBanner = (TextView) activity.findViewById(R.id.asn_tv_alert_banner);
        tvEmergencyBanner = (TextView) activity.findViewById(R.id.asn_tv_emergency_banner);
        etMessage = (EditText) activity.findViewById(R.id.asn_et_message);
        bSend = (Button) activity.findViewById(R.id.asn_b_send);
    }

    /**
     * The spinner and content are always shown one at a time; hideLoading reverses this.
     */
    public void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
        vContent.setVisibility(View.GONE);
    }

    public void hideLoading() {
        pbLoading.setVisibility(View.GONE);
        vContent.setVisibility(View.VISIBLE);
    }
}
