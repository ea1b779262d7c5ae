/*
 * Shows the terms of use or the privacy policy in a WebView, chosen from a spinner in the action
 * bar menu. Each choice clears the failure flag and loads that entry's web page. When the main
 * page fails, the WebViewClient swaps in the entry's bundled error page and from then on sends
 * further navigation to an external browser. Accepting records that the first launch is over,
 * opens the welcome screen and finishes this activity.
 */
package com.caltara.ora.termsandconditions;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.caltara.ora.login.WelcomeActivity;
import com.caltara.ora.utils.SharedPrefs;
import com.pi.general.IntentUtils;

public class TermsAndConditionsActivity extends AppCompatActivity {

    /**
     * Created in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    private Spinner spInformation;
    /**
     * Set on each spinner choice before the load starts; showErrorPage reads its errorUrl, so
     * errors can only be handled after a choice.
     */
    private OraInformation infoItemSelected;
    private ViewHolder viewHolder;
    /**
     * True once the current page has failed and its error page is showing; cleared on every new
     * choice.
     */
    private boolean loadingFailed;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_terms_and_conditions);

        // Must follow setContentView, because the holder looks up its views when it is
        // constructed.
        viewHolder = new ViewHolder();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_terms_and_conditions, menu);

        spInformation = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));
        // The labels come from OraInformation.toString, and list positions follow values() order,
        // which onItemSelected relies on to map a position back to an entry.
        spInformation.setAdapter(
            new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, OraInformation.values()));
        spInformation.setOnItemSelectedListener(onMenuItemSelected);

        return true;
    }

    private void initView() {
        viewHolder.tvAccept.setOnClickListener(view -> onAcceptClick());
        viewHolder.wvInformation.setWebViewClient(webViewClient);
    }

    private void onAcceptClick() {
        // Storing false marks the first launch as done; finishing afterwards keeps Back from
        // returning to the terms.
        SharedPrefs.getInstance().putBoolean(SharedPrefs.KEY_FIRST_LAUNCH, false);

        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    private AdapterView.OnItemSelectedListener onMenuItemSelected = new AdapterView.OnItemSelectedListener() {
        // Spinner also reports its initial selection, so the first entry loads as soon as the menu
        // appears.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            loadingFailed = false;
            infoItemSelected = OraInformation.values()[position];
            viewHolder.wvInformation.loadUrl(infoItemSelected.url);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // After a failure the WebView holds the bundled error page, so links tapped there open
            // in an external browser instead of loading inside it.
            if (loadingFailed) {
                showUrlExternally(request.getUrl().toString());
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (loadingFailed) {
                showUrlExternally(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        private void showUrlExternally(String url) {
            Intent chooser = IntentUtils.getOpenBrowserIntent(url);
            startActivity(chooser);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The flag ensures the error page loads only once; without it, errors from that page
            // could trigger repeated reloads. A sub-resource's error leaves the page.
            if (!loadingFailed && request.isForMainFrame()) {
                loadingFailed = true;
                showErrorPage(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!loadingFailed) {
                loadingFailed = true;
                showErrorPage(view);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //Do not proceed on SSL errors, show the local error page instead
            view.loadUrl("file:///android_asset/generaltermserror.html");
        }

        private void showErrorPage(WebView view) {
            // Uses the error asset of the entry being shown, so each entry has its own offline
            // page.
            view.loadUrl(infoItemSelected.errorUrl);
        }
    };

    private class ViewHolder {
        private final WebView wvInformation;
        private final TextView tvAccept;

        ViewHolder() {
            wvInformation = (WebView) findViewById(R.id.atac_wv_information);
            tvAccept = (TextView) findViewById(R.id.atac_tv_accept);
        }
    }

    /**
     * Spinner entries, each pairing a label resource with its web page and the bundled asset page
     * shown when that web page fails.
     */
    private enum OraInformation {
        TERMS_OF_USE(R.string.terms_terms, "https://www.safety-app.example/pages/terms-of-use-mobile", "file:///android_asset/termsofuseerror.html"),
        PRIVACY_POLICY(R.string.terms_privacy, "https://www.safety-app.example/pages/privacy-policy-mobile", "file:///android_asset/privacyerror.html");

        int nameRes;
        String url, errorUrl;

        OraInformation(int nameRes, String url, String errorUrl) {
            this.nameRes = nameRes;
            this.url = url;
            this.errorUrl = errorUrl;
        }

        @Override
        public String toString() {
            // The label is read through the application context on every call rather than stored.
            return OraApplication.getInstance().getString(nameRes);
        }
    }
}
