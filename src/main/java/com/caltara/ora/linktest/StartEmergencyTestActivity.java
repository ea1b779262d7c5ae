/*
 * Shows an intro screen whose Try It button passes the received Link on to EmergencyTestActivity
 * and then closes this screen.
 */
package com.caltara.ora.linktest;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.caltara.ora.R;

public class StartEmergencyTestActivity extends AppCompatActivity {

  public static final String EXTRA_LINK = "extra.link";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_emergency_test);
    Button bTryIt = (Button) findViewById(R.id.aset_b_try_it);
    bTryIt.setOnClickListener(v -> onTryItClick());
  }

  private void onTryItClick() {
    Intent intent = new Intent(this, EmergencyTestActivity.class);
    // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's caller along, so the result
    // EmergencyTestActivity sets goes to whoever started this screen. Finishing right after keeps
    // this screen out of the back stack.
    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    intent.putExtra(EmergencyTestActivity.EXTRA_LINK, getIntent().getSerializableExtra(EXTRA_LINK));
    startActivity(intent);
    finish();
  }
}
