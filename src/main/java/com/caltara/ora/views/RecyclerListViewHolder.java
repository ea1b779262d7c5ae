/*
 * Finds a RecyclerView, a message TextView and a ProgressBar by fixed ids, either in an inflated
 * view or in an activity's layout. It switches them between three exclusive states: loading, list
 * and message. Each show method sets all three visibilities, so nothing from the previous state
 * stays visible.
 */
package com.caltara.ora.views;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltara.ora.R;

public class RecyclerListViewHolder {
    public final RecyclerView rvList;
    public final TextView tvMessage;
    public final ProgressBar pbLoading;

    public RecyclerListViewHolder(View root) {
        rvList = root.findViewById(R.id.vr_lv_list);
        tvMessage =  root.findViewById(R.id.vr_tv_message);
        pbLoading =  root.findViewById(R.id.vr_pb_loading);
    }

    public RecyclerListViewHolder(Activity root) {
        rvList = root.findViewById(R.id.vr_lv_list);
        tvMessage =  root.findViewById(R.id.vr_tv_message);
        pbLoading =  root.findViewById(R.id.vr_pb_loading);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden views give up their layout space.
     */
    public void showLoading() {
        rvList.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    public void showList() {
        rvList.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * Only reveals tvMessage; the caller sets its text.
     */
    public void showMessage() {
        rvList.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
    }
}
