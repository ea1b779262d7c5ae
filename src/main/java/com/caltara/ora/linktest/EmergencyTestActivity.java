/*
 * Runs an emergency test on the Link passed in under EXTRA_LINK and waits until the
 * EmergencyTester reports that an emergency was received. It then shows Done, which returns the
 * same Link with RESULT_OK. The test starts once in onCreate. Completion is checked on every
 * resume and on each emergency broadcast, so an emergency that arrived while paused is still
 * noticed.
 */
package com.caltara.ora.linktest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.caltara.ora.OraConsts;
import com.caltara.ora.R;
import com.caltara.ora.link.test.EmergencyTester;
import com.caltara.ora.models.link.Link;

public class EmergencyTestActivity extends AppCompatActivity {

  public static final String EXTRA_LINK = "extra.link";
  private EmergencyTestViewHolder viewHolder;
  private EmergencyTester tester;
  private Link link;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_emergency_test);
    viewHolder = new EmergencyTestViewHolder(this);

    link = (Link) getIntent().getSerializableExtra(EXTRA_LINK);
    tester = new EmergencyTester(link);

    viewHolder.bDone.setOnClickListener(v -> onDoneClick());

    viewHolder.showLoading();
    tester.testEmergency();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked before registering, because broadcasts sent while the activity was paused were not
    // received.
    checkEmergency();
    registerReceiver(emergencyBroadcastReceiver, OraConsts.INTENT_FILTER_EMERGENCY_RECEIVED);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so the receiver is registered only while the
    // activity is resumed.
    unregisterReceiver(emergencyBroadcastReceiver);
  }

  private final BroadcastReceiver emergencyBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      checkEmergency();
    }
  };

  /**
   * Only ever moves the view to the finished state. If no emergency has been received yet, nothing
   * changes and the loading view stays.
   */
  private void checkEmergency() {
    if (tester.isEmergencyReceived()) {
      viewHolder.hideLoading();
    }
  }

  private void onDoneClick() {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_LINK, link);
    setResult(RESULT_OK, intent);
    finish();
  }
}
