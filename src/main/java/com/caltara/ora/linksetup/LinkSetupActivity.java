/*
 * Sets up a new Link in the order its steps depend on: ScanActivity finds and configures it, then
 * the Bluetooth Classic pairing is started and checked, then StartEmergencyTestActivity and
 * EmergencyTestActivity test an emergency. The tested Link is stored and the link service started.
 * Leaving any step ends the setup without storing the Link.
 */
package com.caltara.ora.linksetup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.caltara.ora.R;
import com.caltara.ora.link.OraLinks;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.link.configuration.LinkBTCChecker;
import com.caltara.ora.link.gatt.CheckBTCPairedGattCallback;
import com.caltara.ora.link.gatt.PairBTCGattCallback;
import com.caltara.ora.link.tasks.ConnectToLinkTask;
import com.caltara.ora.linksetup.scan.ScanActivity;
import com.caltara.ora.linktest.StartEmergencyTestActivity;
import com.caltara.ora.models.link.Link;
import com.caltara.ora.models.link.LinkFirmwareVersion;
import com.caltara.ora.utils.RealmHelper;
import com.pi.general.DialogUtils;

/**
 * The GATT callbacks are built with this activity and report back through these LinkBTCChecker
 * methods; all of those methods use the link field, so they assume the scan result has already
 * arrived.
 */
public class LinkSetupActivity extends AppCompatActivity implements LinkBTCChecker {

    /**
     * Both results, the one from ScanActivity and the one from the emergency test, must carry
     * their Link under this key.
     */
    private static final String EXTRA_LINK = "extra.link";
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_EMERGENCY_TEST = 2;

    private Link link;
    private TextView tvStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_setup);
        tvStatus = (TextView) findViewById(R.id.als_tv_status);
        // Only a fresh launch opens the scan, so recreating the activity does not stack a second
        // ScanActivity.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is checked before the request code, so a cancelled scan and a cancelled emergency
        // test both end here without storing anything.
        if (resultCode != RESULT_OK || data == null) {
            finish();
        } else if (requestCode == REQUEST_SCAN) {
            link = (Link) data.getSerializableExtra(EXTRA_LINK);
            tvStatus.setText(R.string.setup_pairing);
            new ConnectToLinkTask(link.getAddress(), new PairBTCGattCallback(this)).connect();
        } else if (requestCode == REQUEST_EMERGENCY_TEST) {
            // Stores the Link handed back by the test rather than the field, so whatever the test
            // changed on it is kept.
            addLink((Link) data.getSerializableExtra(EXTRA_LINK));
        }
    }

    private void addLink(Link testedLink) {
        OraLinks.getInstance().addLink(testedLink);
        RealmHelper.addOrUpdateLink(testedLink);
        startService(new Intent(this, OraLinkService.class));
        finish();
    }

    @Override
    public void onFirmwareVersionRead(String version) {
        link.setFirmwareVersion(LinkFirmwareVersion.getVersion(version));
    }

    @Override
    public void onBTCPairInitiated() {
        // A second connection, made only after pairing was started, checks whether the pairing
        // took; its answer is expected through onConfigurationRead, the method that carries
        // isPaired.
        new ConnectToLinkTask(link.getAddress(), new CheckBTCPairedGattCallback(this)).connect();
    }

    @Override
    public void onConfigurationRead(boolean isPaired) {
        // Posted to the UI thread because starting an activity or showing a dialog needs it, and
        // this callback may not arrive on it.
        runOnUiThread(() -> {
            if (isPaired) {
                Intent intent = new Intent(this, StartEmergencyTestActivity.class);
                intent.putExtra(StartEmergencyTestActivity.EXTRA_LINK, link);
                startActivityForResult(intent, REQUEST_EMERGENCY_TEST);
            } else {
                // Pairing failed: the dialog's button finishes setup, so the unpaired Link is
                // never stored.
                DialogUtils.showMessageAlertDialog(this, getString(R.string.setup_pairing_failed),
                        (dialog, which) -> finish());
            }
        });
    }
}
