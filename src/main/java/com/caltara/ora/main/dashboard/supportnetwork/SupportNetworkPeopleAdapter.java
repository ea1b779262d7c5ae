/*
 * Binds a horizontal list of people in which the senior fills the first cell and each loved one
 * follows in list order. Every cell shows a photo and a name. Only the loved-one cells show an
 * alert icon, and only the senior's cell shows a divider.
 */
package com.caltara.ora.main.dashboard.supportnetwork;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.usericon.UserIconLoader;

import java.util.List;

public class SupportNetworkPeopleAdapter extends RecyclerView.Adapter<SupportNetworkPeopleAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivPhoto;
        public final ImageView ivNotificationStatus;
        public final TextView tvName;
        public final View vSeniorDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.csnp_iv_photo);
            ivNotificationStatus = (ImageView) itemView.findViewById(R.id.csnp_iv_notification_status);
            tvName = (TextView) itemView.findViewById(R.id.csnp_tv_name);
            vSeniorDivider = itemView.findViewById(R.id.csnp_v_senior_divider);
        }
    }

    private List<LovedOne> supportNetwork;
    private PodUser senior;

    /**
     * Keeps the given list as is; getItemCount and getItem read it on every call.
     */
    public SupportNetworkPeopleAdapter(List<LovedOne> supportNetwork, PodUser senior) {
        this.supportNetwork = supportNetwork;
        this.senior = senior;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_support_network_people, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LovedOne item = getItem(position);
        // The senior's cell shows the divider and no alert icon; each loved one gets an enabled or
        // disabled icon from hasNotificationsEnabled.
        if (position == 0) {
            holder.vSeniorDivider.setVisibility(View.VISIBLE);
            holder.ivNotificationStatus.setImageDrawable(null);
        } else {
            holder.vSeniorDivider.setVisibility(View.GONE);
            if (item.hasNotificationsEnabled()) {
                holder.ivNotificationStatus.setImageResource(R.mipmap.ic_alerts_enabled);
            } else {
                holder.ivNotificationStatus.setImageResource(R.mipmap.ic_alerts_disabled);
            }
        }
        UserIconLoader.loadUserIcon(holder.ivPhoto, IconSize.SMALL, item.getId());
        holder.tvName.setText(item.getName());
    }

    /**
     * Positions are shifted by one for the senior: position 0 returns the senior and position 3
     * returns supportNetwork.get(2).
     */
    public LovedOne getItem(int position) {
        if (position == 0) {
            return senior;
        }
        return supportNetwork.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // One extra cell for the senior, so an empty list still yields one cell and three loved
        // ones yield four.
        return supportNetwork.size() + 1;
    }
}
