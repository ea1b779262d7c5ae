/*
 * Alert-editing screen for loved ones: reads the people from the intent, builds the adapter with
 * loved-one wording, and asks for a yes/no confirmation when a row's edit button is tapped, while
 * the footer closes the screen.
 */
package com.caltara.ora.editalerts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.caltara.ora.R;
import com.caltara.ora.User;
import com.caltara.ora.models.LovedOne;
import com.pi.general.DialogUtils;

import java.util.List;

public class LovedOnesEditAlertsActivity extends EditAlertsActivity
                                            implements AlertPersonAdapter.EditAlertClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the list under EXTRA_ALERT_PEOPLE; the adapter keeps this same list and its
        // entries are updated in place on success.
        List<LovedOne> lovedOnes = getIntent().getParcelableArrayListExtra(EXTRA_ALERT_PEOPLE);
        this.adapter = new AlertPersonAdapter(lovedOnes, this, R.string.edit_alerts_loved_one_header,
                R.string.edit_alerts_loved_one_enabled, R.string.edit_alerts_loved_one_disabled);
        initList();
    }

    @Override
    public void onEditAlertClick(int position) {
        final LovedOne lovedOne = adapter.getItem(position - 1); // header
        // The tapped person's id fills the seniorId argument and the current user's id fills
        // lovedOneId, the reverse order of the senior screen.
        DialogUtils.showOkCancelDialog(this,
                getConfirmationString(lovedOne, R.string.edit_alerts_loved_one_confirmation),
                getString(R.string.yes),
                new ConfirmationDialogPositiveClickListener(position, lovedOne.getId(), User.getUser().getId()),
                getString(R.string.no),
                confirmationDialogNegativeClickListener);
    }

    @Override
    public void onDoneClick() {
        finish();
    }
}
