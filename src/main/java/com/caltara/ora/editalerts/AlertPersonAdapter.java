/*
 * Feeds a RecyclerView with one header row, one row per LovedOne and one footer row. Adapter
 * position 0 is the header, positions 1 to size map to list index position - 1, and position size
 * + 1 is the footer. List rows show a name, an icon and the alert state, and report button taps to
 * an EditAlertClickListener as adapter positions; the footer reports a done tap. The owning
 * activity sets a per-position loading flag through setCellAsLoading and must call
 * notifyItemChanged so the row rebinds and disables its button.
 */
package com.caltara.ora.editalerts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.utils.IconSize;
import com.caltara.ora.utils.usericon.UserIconLoader;

import java.util.List;

public class AlertPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct.
     */
    private final int ITEM_TYPE_HEADER = 0;
    private final int ITEM_TYPE_LIST_ITEM = 1;
    private final int ITEM_TYPE_FOOTER = 2;

    private final List<LovedOne> lovedOnes;
    private final EditAlertClickListener clickListener;
    /**
     * Indexed by adapter position, not list index, so the header slot 0 and the footer slot size +
     * 1 are never read by a row bind.
     */
    private boolean[] positionsLoading;
    private int headerTextId, enabledTextId, disabledTextId;

    interface EditAlertClickListener {
        void onEditAlertClick(int position);
        void onDoneClick();
    }

    public AlertPersonAdapter(List<LovedOne> lovedOnes, EditAlertClickListener clickListener,
                              int headerTextId, int enabledTextId, int disabledTextId) {
        this.lovedOnes = lovedOnes;
        this.clickListener = clickListener;
        // Sized like getItemCount so every adapter position is a valid index; with 3 loved ones
        // the array has 5 slots. The length is fixed here, so the list's size is expected to stay
        // constant while the adapter is in use.
        this.positionsLoading = new boolean[lovedOnes.size() + 1 + 1]; // header + footer
        this.headerTextId = headerTextId;
        this.enabledTextId = enabledTextId;
        this.disabledTextId = disabledTextId;
    }

    /**
     * Takes a list index, not an adapter position; callers holding an adapter position subtract 1
     * for the header.
     */
    public LovedOne getItem(int position) {
        return lovedOnes.get(position);
    }

    /**
     * Only stores the flag; the row shows it after the caller calls notifyItemChanged(position). A
     * position outside 0 to size + 1 throws ArrayIndexOutOfBoundsException.
     */
    public void setCellAsLoading(int position, boolean loading) {
        this.positionsLoading[position] = loading;
    }

    /**
     * Clears every flag by allocating a fresh array of getItemCount() slots; no rebind is
     * requested here, so rows already on screen change only when next bound.
     */
    public void resetCellsLoading() {
        this.positionsLoading = new boolean[getItemCount()];
    }

    /**
     * Example with 2 loved ones: position 0 is the header, 1 and 2 are list items, and 3 equals
     * size + 1, so it is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return ITEM_TYPE_HEADER;
        } else if(position == lovedOnes.size() + 1) {
            return ITEM_TYPE_FOOTER;
        } else {
            return ITEM_TYPE_LIST_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return lovedOnes.size() + 1 + 1; // list elements + header + footer
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_edit_alert_header, parent, false));
        } else if(viewType == ITEM_TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_edit_alert_footer, parent, false));
        } else if(viewType == ITEM_TYPE_LIST_ITEM) {
            return new AlertPersonViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_edit_alert, parent, false));
        } else {
            // Unreachable for the three codes getItemViewType produces; any other value fails at
            // once.
            throw new RuntimeException();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position rather than read from the holder, so the casts
        // rely on RecyclerView having created this holder for the same type.
        int itemViewType = getItemViewType(position);
        switch(itemViewType) {
            case ITEM_TYPE_HEADER: ((HeaderViewHolder) holder).bindViewHolder();
                break;

            case ITEM_TYPE_FOOTER: ((FooterViewHolder) holder).bindViewHolder();
                break;

            case ITEM_TYPE_LIST_ITEM: ((AlertPersonViewHolder) holder).bindViewHolder(position);
                break;
        }
    }

    private class AlertPersonViewHolder extends RecyclerView.ViewHolder {

        final View vPersonContainer;
        final ImageView ivPhoto, ivAlertIcon;
        final TextView tvName, tvAlertStatus;
        final Button bEditAlert;
        final ProgressBar pbLoading;

        AlertPersonViewHolder(View itemView) {
            super(itemView);
            vPersonContainer = itemView.findViewById(R.id.cea_v_person_container);
            ivPhoto = (ImageView) itemView.findViewById(R.id.cea_iv_photo);
            ivAlertIcon = (ImageView) itemView.findViewById(R.id.cea_iv_alert_icon);
            tvName = (TextView) itemView.findViewById(R.id.cea_tv_name);
            tvAlertStatus = (TextView) itemView.findViewById(R.id.cea_tv_alert_status);
            bEditAlert = (Button) itemView.findViewById(R.id.cea_b_edit_alert);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.cea_pb_loading);
        }

        /**
         * position is the adapter position; index position - 1 skips the header, so position 1
         * shows list element 0.
         */
        void bindViewHolder(final int position) {
            final LovedOne lovedOne = lovedOnes.get(position - 1); // header
            vPersonContainer.setVisibility(View.VISIBLE);
            tvName.setText(lovedOne.getName());
            UserIconLoader.loadUserIcon(ivPhoto, IconSize.SMALL, lovedOne.getId());
            showItemCellLoadingStatus(position);
            showItemCellNotificationStatus(lovedOne.hasNotificationsEnabled());
            // The listener captures this bind's position and replaces the previous listener on
            // every rebind, so a recycled view reports the row it now shows.
            bEditAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onEditAlertClick(position);
                }
            });
        }

        /**
         * The button names the opposite action: an enabled person shows disable, a disabled one
         * shows enable, while the status text uses the ids supplied by the owning screen.
         */
        private void showItemCellNotificationStatus(boolean enabled) {
            if(enabled) {
                ivAlertIcon.setImageResource(R.mipmap.ic_alerts_enabled);
                tvAlertStatus.setText(enabledTextId);
                bEditAlert.setText(R.string.disable);
            } else {
                ivAlertIcon.setImageResource(R.mipmap.ic_alerts_disabled);
                tvAlertStatus.setText(disabledTextId);
                bEditAlert.setText(R.string.enable);
            }
        }

        /**
         * While a request is pending the button is disabled so a second toggle cannot start;
         * INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not shift.
         */
        private void showItemCellLoadingStatus(int position) {
            if(positionsLoading[position]) {
                bEditAlert.setEnabled(false);
                pbLoading.setVisibility(View.VISIBLE);
            } else {
                bEditAlert.setEnabled(true);
                pbLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        final Button bFooter;

        FooterViewHolder(View itemView) {
            super(itemView);
            this.bFooter = (Button) itemView.findViewById(R.id.cea_tv_footer);
        }

        /**
         * Tapping the footer reports onDoneClick with no position.
         */
        void bindViewHolder() {
            bFooter.setVisibility(View.VISIBLE);
            bFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onDoneClick();
                }
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView tvHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.tvHeader = (TextView) itemView.findViewById(R.id.cea_tv_header);
        }

        /**
         * The header text id comes from the constructor, letting each screen supply its own
         * wording.
         */
        void bindViewHolder() {
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(headerTextId);
        }
    }
}
