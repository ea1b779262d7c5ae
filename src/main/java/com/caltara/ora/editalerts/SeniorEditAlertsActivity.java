/*
 * Alert-editing screen for seniors: same flow as the loved-ones screen, but with senior wording
 * and with the current user as the senior in the request.
 */
package com.caltara.ora.editalerts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.models.LovedOne;
import com.pi.general.DialogUtils;

import java.util.List;

public class SeniorEditAlertsActivity extends EditAlertsActivity
                                        implements AlertPersonAdapter.EditAlertClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same intent extra as the loved-ones screen; the adapter keeps this list.
        List<LovedOne> lovedOnes = getIntent().getParcelableArrayListExtra(EXTRA_ALERT_PEOPLE);
        this.adapter = new AlertPersonAdapter(lovedOnes, this, R.string.edit_alerts_senior_header,
                R.string.edit_alerts_senior_enabled, R.string.edit_alerts_senior_disabled);
        initList();
    }

    @Override
    public void onEditAlertClick(int position) {
        final LovedOne lovedOne = adapter.getItem(position - 1); // header
        // The current user's id is passed as seniorId and the tapped person's id as lovedOneId;
        // position stays the adapter position, which the listener turns back into a list index by
        // subtracting 1.
        DialogUtils.showOkCancelDialog(this,
                getConfirmationString(lovedOne, R.string.edit_alerts_senior_confirmation),
                getString(R.string.yes),
                new ConfirmationDialogPositiveClickListener(position, User.getUser().getId(), lovedOne.getId()),
                getString(R.string.no),
                confirmationDialogNegativeClickListener);
    }

    @Override
    public void onDoneClick() {
        // The footer's done tap closes the screen, like the action_done menu item.
        finish();
    }
}
