/*
 * Scans for a Link over Bluetooth, configures the Link it finds through a GATT connection, and
 * returns that Link as the activity result under "extra.link". onCreate shows the loading view and
 * starts the scan. onScanResult stores the found Link and reveals the Next button. The Next click
 * connects with a ConfigureLinkGattCallback, which reports back through onLinkConfigured or
 * onConfigurationFailed. Each callback posts its view changes with runOnUiThread.
 */
package com.caltara.ora.linksetup.scan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.caltara.ora.R;
import com.caltara.ora.link.configuration.LinkConfigurer;
import com.caltara.ora.link.gatt.ConfigureLinkGattCallback;
import com.caltara.ora.link.scanning.LinkScanner;
import com.caltara.ora.link.tasks.ConnectToLinkTask;
import com.caltara.ora.models.link.Link;
import com.pi.general.DialogUtils;

import timber.log.Timber;

public class ScanActivity extends AppCompatActivity implements LinkScanner.Callback, LinkConfigurer {

  private LinkScanner linkScanner;
  private ProgressDialog configDialog;
  /**
   * Null until the first scan result arrives. onPause uses it to tell an unfinished scan from a
   * configuration in progress.
   */
  private Link link;
  private ScanViewHolder viewHolder;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scan);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    viewHolder = new ScanViewHolder(this);
    linkScanner = new LinkScanner(this, true);
    // One dialog is created here and reused for every Next click, so repeated attempts show and
    // dismiss the same instance.
    configDialog = new ProgressDialog(this);

    initView();
    viewHolder.showLoading();
    linkScanner.startScan();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving the screen before any Link is found stops the scan and ends with RESULT_CANCELED.
    // Once a Link is set the activity stays alive, so a configuration started from Next can still
    // report back.
    if (link == null) {
      linkScanner.stopScan();
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  private void initView() {
    configDialog.setMessage(getString(R.string.config_customizing));
    // Not cancelable, so the dialog stays until onLinkConfigured or onConfigurationFailed
    // dismisses it.
    configDialog.setCancelable(false);
    configDialog.setIndeterminate(true);

    viewHolder.bNext.setOnClickListener(nextClickListener);
  }

  @Override
  public void onScanResult(final Link link) {
    runOnUiThread(() -> {
      Timber.tag("ora_found").d(link.getAddress());
      // A later scan result replaces the earlier Link, so Next always uses the most recent one.
      this.link = link;
      viewHolder.hideLoading();
      viewHolder.ivLink.setImageResource(R.mipmap.ic_link_found);
    });
  }

  /**
   * bNext becomes visible only in hideLoading, which runs after link is set, so link is non-null
   * when this runs.
   */
  private final View.OnClickListener nextClickListener = v -> {
    configDialog.show();
    new ConnectToLinkTask(link.getAddress(), new ConfigureLinkGattCallback(this)).connect();
  };

  @Override
  public void onLinkConfigured() {
    runOnUiThread(() -> {
      configDialog.dismiss();
      // The result is set and the activity finished only when the user dismisses the success
      // alert.
      DialogUtils.showMessageAlertDialog(ScanActivity.this, getString(R.string.config_success), (dialog, which) -> {
        Intent intent = new Intent();
        intent.putExtra("extra.link", link);
        setResult(RESULT_OK, intent);
        finish();
      });
    });
  }

  @Override
  public void onConfigurationFailed() {
    runOnUiThread(() -> {
      configDialog.dismiss();
      // On failure the activity stays open with the same Link, so the user can press Next again.
      DialogUtils.showMessageAlertDialog(ScanActivity.this, getString(R.string.config_fail));
    });
  }

  @Override
  public void onBluetoothUnavailable() {

  }
}
