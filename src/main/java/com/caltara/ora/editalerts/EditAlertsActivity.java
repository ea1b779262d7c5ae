/*
 * Base screen for toggling alerts on a list of people; each subclass builds the adapter in its own
 * onCreate and then calls initList. When a row's change is confirmed,
 * ConfirmationDialogPositiveClickListener marks the row as loading and sends an EditAlertRequest
 * asking for the opposite of the person's current state. On success it flips the local flag;
 * either outcome clears the loading mark and rebinds the row. Every request carries the same
 * RequestTag so onPause can cancel them together.
 */
package com.caltara.ora.editalerts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.caltara.ora.R;
import com.caltara.ora.models.LovedOne;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.EditAlertRequest;
import com.caltara.ora.views.RecyclerListViewHolder;
import com.pi.general.DialogUtils;

public class EditAlertsActivity extends AppCompatActivity {

    /**
     * Intent key under which subclasses read a parcelable ArrayList of LovedOne.
     */
    public static final String EXTRA_ALERT_PEOPLE = "extra.AlertPeople";

    protected RecyclerListViewHolder viewHolder;
    protected AlertPersonAdapter adapter;
    /**
     * Shared by every EditAlertRequest this screen starts, so one cancelRequests call in onPause
     * covers all of them.
     */
    protected RequestTag tag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recyclerview);
        this.viewHolder = new RecyclerListViewHolder(this);
        this.tag = new RequestTag();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_alerts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_done) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels pending requests and clears all loading flags when the screen is left. Requires
     * adapter to have been assigned in the subclass's onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NetworkManager.getInstance().cancelRequests(tag);
        adapter.resetCellsLoading();
    }

    /**
     * Must run after adapter is assigned, since it hands the current adapter field to the
     * RecyclerView.
     */
    protected void initList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.viewHolder.rvList.setLayoutManager(linearLayoutManager);
        this.viewHolder.rvList.setAdapter(adapter);
    }

    /**
     * stringId must take two format arguments, the action word and then the name; a person with
     * alerts on gets the lower-cased disable text, anyone else the lower-cased enable text.
     */
    protected String getConfirmationString(LovedOne lovedOne, int stringId) {
        String enable = getString(R.string.enable).toLowerCase();
        String disable = getString(R.string.disable).toLowerCase();
        if(lovedOne.hasNotificationsEnabled()) {
            return getString(stringId, disable, lovedOne.getName());
        } else {
            return getString(stringId, enable, lovedOne.getName());
        }
    }

    /**
     * position is the tapped row's adapter position; seniorId and lovedOneId are passed to the
     * request in that order.
     */
    protected class ConfirmationDialogPositiveClickListener implements DialogInterface.OnClickListener {

        private int position;
        private String seniorId, lovedOneId;

        public ConfirmationDialogPositiveClickListener(int position, String seniorId, String lovedOneId) {
            this.position = position;
            this.seniorId = seniorId;
            this.lovedOneId = lovedOneId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final LovedOne lovedOne = adapter.getItem(position - 1); // header

            // The row is marked loading and rebound before the request starts, so its button is
            // disabled while the change is pending.
            adapter.setCellAsLoading(position, true);
            adapter.notifyItemChanged(position);

            // Asks for the opposite of the current state. The local flag flips only in
            // onEditAlertSuccess, so after a failure the row keeps its old state and just shows
            // the error message.
            EditAlertRequest request = new EditAlertRequest(seniorId, lovedOneId, !lovedOne.hasNotificationsEnabled(), tag,
                    new EditAlertRequest.Callback() {
                @Override
                public void onEditAlertSuccess() {
                    adapter.setCellAsLoading(position, false);
                    lovedOne.setNotificationsEnabled(!lovedOne.hasNotificationsEnabled());
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onEditAlertFail(String errorMessage) {
                    DialogUtils.showMessageAlertDialog(EditAlertsActivity.this, errorMessage);
                    adapter.setCellAsLoading(position, false);
                    adapter.notifyItemChanged(position);
                }
            });

            request.execute();
        }
    }

    protected final DialogInterface.OnClickListener
            confirmationDialogNegativeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
