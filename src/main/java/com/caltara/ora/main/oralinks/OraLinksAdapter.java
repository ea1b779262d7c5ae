/*
 * Supplies list rows for the linked devices, reading the list from the OraLinks singleton and
 * reading it again on every notifyDataSetChanged. getView fills each row through a fixed sequence
 * of setters over a ViewHolder built for that call. The setters that run only for configured links
 * come after the general ones, so they can override icons and visibilities. Row buttons send
 * clicks back to the factory-reset and reconnect handlers given to the constructor, and
 * setRemoveButton reads the remove-mode flag that setInRemoveMode changes.
 */
package com.caltara.ora.main.oralinks;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.link.configuration.LinkFactoryResetter;
import com.caltara.ora.link.configuration.LinkReconnecter;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.link.LinkState;

import java.lang.ref.WeakReference;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OraLinksAdapter extends BaseAdapter {
    /**
     * Formats the last connection time as a 12-hour clock with an AM/PM marker, followed by the
     * two-digit day and the short month name.
     */
    private static final DateTimeFormatter LAST_UPDATE_FORMATTER = DateTimeFormat.forPattern("h:mm a dd-MMM");

    /**
     * Held weakly so the rows and their click listeners do not keep the handlers reachable on
     * their own.
     */
    private final WeakReference<LinkFactoryResetter> linkResetter;
    private final WeakReference<LinkReconnecter> linkReconnecter;
    /**
     * Snapshot of the singleton's list, replaced in the constructor and on each
     * notifyDataSetChanged.
     */
    private List<Link> links;
    /**
     * When true, every row shows its remove button, not only the unconfigured ones.
     */
    private boolean inRemoveMode;

    public OraLinksAdapter(LinkFactoryResetter linkFactoryResetter, LinkReconnecter linkReconnecter) {
        this.linkResetter = new WeakReference<>(linkFactoryResetter);
        this.linkReconnecter = new WeakReference<>(linkReconnecter);
        this.links = OraLinks.getInstance().getOraLinks();
    }

    /**
     * Redraws all rows so their remove buttons follow the new mode.
     */
    public void setInRemoveMode(boolean inRemoveMode) {
        this.inRemoveMode = inRemoveMode;
        notifyDataSetChanged();
    }

    /**
     * Fetches the list again before notifying, so getCount and getItem match what the singleton
     * now holds, including links added or removed elsewhere.
     */
    @Override public void notifyDataSetChanged() {
        this.links = OraLinks.getInstance().getOraLinks();
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return links.size();
    }

    public Link getItem(int position) {
        return links.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled row still shows the previous link's values, which is why most setters below write
     * both the shown and the hidden case instead of only the one that changes.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) view = View.inflate(OraApplication.getInstance(), R.layout.cell_ora_link, null);

        final Link link = getItem(position);

        // Child views are looked up again on every call instead of being stored on the row.
        ViewHolder viewHolder = new ViewHolder(view);

        setTitle(link, viewHolder);
        // Runs before the configured-only setters. For an unconfigured link it hides the battery
        // and reconnect views and shows the unconfigured status; for a configured one it only
        // shows the battery views again.
        setConfigurationStatus(link, viewHolder);
        setRemoveButton(link, viewHolder);
        setLastConnectionTime(link, viewHolder);
        // For a configured link, setBatteryLevel picks green or red icons first, then
        // setConnectionStatus overrides both with red when the link is disconnected; swapping
        // these two calls would lose the disconnected colouring.
        if (link.getState() != null && link.getState().isConfigured()) {
            setBatteryLevel(link, viewHolder);
            setConnectionStatus(link, viewHolder);
            setReconnectSection(link, viewHolder);
        }

        return view;
    }

    /**
     * Shows the firmware version in the title, preferring the config's update version, then the
     * device's software revision, then "1.x". With no config the title is cleared, and any
     * exception is printed and leaves the title as it was.
     */
    private void setTitle(final Link link, ViewHolder viewHolder) {
        try {
            if (link.getConfig() != null) {
                //Default version
                String vString = "1.x";
                //Firmware version from config
                if (link.getConfig().getFirmwareUpdateVersion() != null)   vString = link.getConfig().getFirmwareUpdateVersion();
                //Firmware version from device information
                else if (link.getFirmwareVersion() != null)                vString = link.getFirmwareVersion().softwareRevisionNumber;

                // split takes a regex, so the dot is escaped. Each part that parses as an int is
                // rewritten without leading zeros, so "02.010.x" becomes "2.10.x" while "x" stays
                // as it is.
                String []versions = vString.split("\\.");
                for (int i = 0; i < versions.length; i++) {
                    try {
                        versions[i] = String.valueOf(Integer.parseInt(versions[i]));
                    } catch (NumberFormatException nfe){
                        //Non-numeric parts are kept as they are
                    }
                }

                vString = android.text.TextUtils.join(".", versions);

                viewHolder.tvLinkName.setText(OraApplication.getInstance().getString(R.string.link_version, vString));
            } else viewHolder.tvLinkName.setText(null);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * A level below LINK_BATTERY_LOW gets red battery and link icons; a level equal to the
     * threshold counts as green.
     */
    private void setBatteryLevel(Link link, ViewHolder viewHolder) {
        int batteryLevel = link.getBatteryLevel();
        if (batteryLevel < OraConsts.LINK_BATTERY_LOW) {
            viewHolder.ivBatteryStatus.setImageResource(R.mipmap.ic_battery_red);
            viewHolder.ivLinkStatus   .setImageResource(R.mipmap.ic_link_circle_red);
        } else {
            viewHolder.ivBatteryStatus.setImageResource(R.mipmap.ic_battery_green);
            viewHolder.ivLinkStatus   .setImageResource(R.mipmap.ic_link_circle_green);
        }
        viewHolder.tvPercentCharged.setText(OraApplication.getInstance().getString(R.string.percent, batteryLevel));
    }

    private void setConfigurationStatus(Link link, ViewHolder viewHolder) {
        if (link.getState() != null) {
            if (link.getState().isConfigured()) {
                viewHolder.ivBatteryStatus.setVisibility(View.VISIBLE);
                viewHolder.tvPercentCharged.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivBatteryStatus.setVisibility(View.GONE);
                viewHolder.tvPercentCharged.setVisibility(View.GONE);

                viewHolder.tvConnectionStatus.setVisibility(View.VISIBLE);
                viewHolder.tvConnectionStatus.setText(R.string.link_unconfigured);
                viewHolder.ivLinkStatus.setImageResource(R.mipmap.ic_link_circle_red);

                viewHolder.tvReconnectSectionTitle.setVisibility(View.GONE);
                viewHolder.tvReconnectSectionDescription.setVisibility(View.GONE);
                viewHolder.bReconnect.setVisibility(View.GONE);
                viewHolder.tvReconnectSectionFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the status text when connected. Otherwise it shows the disconnected text and turns
     * both icons red, replacing a green battery icon set just before.
     */
    private void setConnectionStatus(Link link, ViewHolder viewHolder) {
        if (link.isConnected()) {
            viewHolder.tvConnectionStatus.setVisibility(View.GONE);
        } else {
            viewHolder.tvConnectionStatus.setVisibility(View.VISIBLE);
            viewHolder.tvConnectionStatus.setText(R.string.disconnected);
            viewHolder.ivLinkStatus.setImageResource(R.mipmap.ic_link_circle_red);
            viewHolder.ivBatteryStatus.setImageResource(R.mipmap.ic_battery_red);
        }
    }

    private void setReconnectSection(final Link link, ViewHolder viewHolder) {
        final LinkState state = link.getState();
        // Reconnect views appear only for disconnected links; getView calls this only for
        // configured links.
        boolean visible = state != null && !link.isConnected();

        viewHolder.bReconnect.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewHolder.tvReconnectSectionTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewHolder.tvReconnectSectionDescription.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewHolder.tvReconnectSectionFooter.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The listener is attached again on every bind so a recycled button acts on the link now
        // shown, not the one it was first bound to.
        viewHolder.bReconnect.setOnClickListener(v -> OraLinksAdapter.this.linkReconnecter.get().reconnectLinkClicked(link));
    }

    private void setRemoveButton(final Link link, ViewHolder viewHolder) {
        // Shown for links whose state says unconfigured, or for every link while in remove mode; a
        // link with no state shows it only in remove mode.
        boolean visible = (link.getState() != null && !link.getState().isConfigured()) || inRemoveMode;

        viewHolder.bRemove.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewHolder.bRemove.setOnClickListener(v -> OraLinksAdapter.this.linkResetter.get().removeLinkClicked(link));
    }

    /**
     * The time is treated as epoch milliseconds. Zero or a negative value means none was recorded,
     * and the text is cleared so a recycled row does not keep an old value.
     */
    private void setLastConnectionTime(final Link link, ViewHolder viewHolder) {
        // If we have last connection time.
        if (link.getLastConnectionTime() > 0) {
            // Get human readable date & time of last connection.
            String lastUpdateText = new DateTime(link.getLastConnectionTime()).toString(LAST_UPDATE_FORMATTER);

            // Set it.
            viewHolder.tvLastConnection.setText(OraApplication.getInstance().getString(R.string.link_last_update, lastUpdateText));
        } else viewHolder.tvLastConnection.setText(null);
    }


    /**
     * Looks up each child of a cell_ora_link row by its id, so the row passed in must come from
     * that layout.
     */
    private class ViewHolder {
        public final TextView  tvLinkName;
        public final TextView  tvConnectionStatus;
        public final ImageView ivLinkStatus;
        public final TextView  tvLastConnection;
        public final ImageView ivBatteryStatus;
        public final TextView  tvPercentCharged;
        public final Button    bRemove;
        public final Button    bReconnect;
        public final TextView  tvReconnectSectionTitle;
        public final TextView  tvReconnectSectionDescription;
        public final TextView  tvReconnectSectionFooter;

        public ViewHolder(View view) {
            this.tvLinkName                     = (TextView)  view.findViewById(R.id.col_tv_link_name);
            this.tvConnectionStatus             = (TextView)  view.findViewById(R.id.col_tv_connection_status);
            this.ivLinkStatus                   = (ImageView) view.findViewById(R.id.col_iv_link_status);
            this.tvLastConnection               = (TextView)  view.findViewById(R.id.col_tv_last_connection);
            this.ivBatteryStatus                = (ImageView) view.findViewById(R.id.col_iv_battery_status);
            this.tvPercentCharged               = (TextView)  view.findViewById(R.id.col_tv_battery_charge);
            this.bRemove                        = (Button)    view.findViewById(R.id.col_b_remove);
            this.bReconnect                     = (Button)    view.findViewById(R.id.col_b_reconnect);
            this.tvReconnectSectionTitle        = (TextView)  view.findViewById(R.id.col_tv_reconnect_title);
            this.tvReconnectSectionDescription  = (TextView)  view.findViewById(R.id.col_tv_reconnect_description);
            this.tvReconnectSectionFooter       = (TextView)  view.findViewById(R.id.col_tv_reconnect_footer);
        }
    }
}
