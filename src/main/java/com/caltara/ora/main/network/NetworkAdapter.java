/*
 * Feeds a RecyclerView with one fixed header row followed by one row per loved one. Position 0 is
 * always the header, and every other position maps to a list index shifted down by
 * HEADER_ITEM_COUNT. View types are CellType ordinals, so getItemViewType and onCreateViewHolder
 * must use the same enum. The header forwards add and contact-support taps to the
 * NetworkClickListener, and shows its empty-state text only when the list is empty. The adapter
 * holds the caller's list directly, and getItems returns that same list.
 */
package com.caltara.ora.main.network;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.usericon.UserIconLoader;

import java.util.ArrayList;

public class NetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Rows placed before the first loved one; used both in the item count and to offset bind
     * positions.
     */
    private static final int HEADER_ITEM_COUNT = 1;
    /**
     * The ints handed to RecyclerView as view types are these ordinals, turned back into values
     * with values()[viewType].
     */
    private enum CellType{HEADER, LOVED_ONE}

    private final NetworkClickListener clickListeners;
    private final ArrayList<LovedOne> lovedOnes;

    public NetworkAdapter(ArrayList<LovedOne> lovedOnes, NetworkClickListener clickListeners)
    {
        this.lovedOnes = lovedOnes;
        this.clickListeners = clickListeners;
    }

    public ArrayList<LovedOne> getItems() {
        return lovedOnes;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 is the header; with three loved ones, positions 1 to 3 are LOVED_ONE.
        if (position == 0)
            return CellType.HEADER.ordinal();
        else
            return CellType.LOVED_ONE.ordinal();
    }

    @Override
    public int getItemCount()
    {
        // Always at least 1, so the header still shows for an empty list; three loved ones give
        // four rows.
        return lovedOnes.size() + HEADER_ITEM_COUNT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // values()[viewType] throws ArrayIndexOutOfBoundsException for any type number not
        // produced by getItemViewType.
        switch (CellType.values()[viewType])
        {
            case LOVED_ONE:
                View personView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_network_person, parent, false);
                return new LovedOneViewHolder(personView);
            case HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_network, parent, false);
                return new HeaderViewHolder(headerView);
            default:
                throw new IllegalArgumentException("Item in network was not loved one or header.");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The holder's class, not the position, decides how to bind; a loved-one row at position 3
        // binds lovedOnes.get(2).
        if (holder instanceof LovedOneViewHolder)
            ((LovedOneViewHolder)holder).bind(lovedOnes.get(position - HEADER_ITEM_COUNT));
        else if (holder instanceof HeaderViewHolder)
            ((HeaderViewHolder)holder).bind();
        else
            throw new IllegalArgumentException("Item in network was not loved one or header.");
    }

    protected class LovedOneViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView ivPhoto;
        private final TextView tvName, tvAlertStatus;

        private LovedOneViewHolder(View view)
        {
            super(view);
            ivPhoto = (ImageView)view.findViewById(R.id.cnp_iv_photo);
            tvName = (TextView)view.findViewById(R.id.cnp_tv_name);
            tvAlertStatus = (TextView)view.findViewById(R.id.cnp_tv_alert_status);
        }

        private void bind(LovedOne lovedOne)
        {
            // Holders are recycled across people, so name, photo and alert status are all set on
            // every bind.
            tvName.setText(lovedOne.getName());
            UserIconLoader.loadUserIcon(ivPhoto, IconSize.SMALL, lovedOne.getId());
            tvAlertStatus.setText(lovedOne.hasNotificationsEnabled() ? R.string.edit_alerts_senior_enabled : R.string.edit_alerts_senior_disabled);
        }
    }


    protected class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private final Button bAdd;
        private final Button bContactSupport;
        private final TextView tvEmptyStatement;
        private final TextView tvContactSupportStatement;

        private HeaderViewHolder(View view)
        {
            super(view);
            bAdd = (Button)view.findViewById(R.id.hn_b_add);
            bContactSupport = (Button)view.findViewById(R.id.hn_b_contact_support);
            tvEmptyStatement = (TextView)view.findViewById(R.id.hn_tv_empty_statement);
            tvContactSupportStatement = (TextView)view.findViewById(R.id.hn_tv_contact_support_statement);
        }

        private void bind()
        {
            // Listeners are reattached on each bind and delegate to the adapter's clickListeners.
            bAdd.setOnClickListener(v->clickListeners.onAddConnectionClick());
            bContactSupport.setOnClickListener(v->clickListeners.onContactSupportClick());

            // Both branches set all three views, so a recycled header never keeps visibility from
            // an earlier list state.
            if (lovedOnes.isEmpty())
            {
                tvEmptyStatement.setVisibility(View.VISIBLE);
                tvContactSupportStatement.setVisibility(View.VISIBLE);
                bContactSupport.setVisibility(View.VISIBLE);
            }
            else
            {
                tvEmptyStatement.setVisibility(View.GONE);
                tvContactSupportStatement.setVisibility(View.GONE);
                bContactSupport.setVisibility(View.GONE);
            }
        }
    }

    public interface NetworkClickListener
    {
        void onAddConnectionClick();
        void onContactSupportClick();
    }
}
