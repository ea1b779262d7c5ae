/*
 * Shows the outcome of an emergency alert. The message reads completed or cancelled depending on a
 * boolean extra from the intent. The OK button returns to StartupActivity and closes this screen.
 */
package com.caltara.ora.alert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.StartupActivity;

public class AlertFinishedActivity extends AppCompatActivity {
	/**
	 * Boolean extra applied to indicate if an alert has been completed.
	 */
	public static final String EXTRA_IS_ALERT_COMPLETE = "extra.IsAlertComplete";

	private ViewHolder viewHolder;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alert_finished);
		// A missing extra counts as false, so the cancelled message is shown unless the sender
		// asks for completed.
		boolean isAlertComplete = getIntent().getBooleanExtra(EXTRA_IS_ALERT_COMPLETE, false);
		viewHolder = new ViewHolder();
		initView(isAlertComplete);
	}

	private void initView(boolean isAlertComplete) {
		if (isAlertComplete) {
			viewHolder.tvMessage.setText(R.string.alert_completed_message);
		} else {
			viewHolder.tvMessage.setText(R.string.alert_cancelled_message);
		}

		viewHolder.bOk.setOnClickListener(view -> {
			startActivity(new Intent(AlertFinishedActivity.this, StartupActivity.class));
			this.finish();
		});


	}

	/**
	 * This is an inner class so that it can call the activity's findViewById. It must be built
	 * after setContentView, or the views are not found.
	 */
	private class ViewHolder {
		private final TextView tvMessage;
		private final Button bOk;

		public ViewHolder() {
			tvMessage = (TextView) findViewById(R.id.aaf_tv_message);
			bOk = (Button) findViewById(R.id.aaf_b_ok);
		}
	}
}
