/*
 * Shows a help page inside an in-app WebView with JavaScript enabled, and keeps link taps in that
 * same view. This lets the hosting screen step back through visited pages with canGoBack and
 * onBackPressed.
 */
package com.caltara.ora.main.help;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpFragment extends Fragment
{
    /**
     * Both overloads reload the tapped link in the same WebView. The string form is the one called
     * below Android N, and the request form is called on N and later.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    };

    private WebView wvHelp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        wvHelp = new WebView(getActivity());
        wvHelp.setWebViewClient(webViewClient);
        wvHelp.getSettings().setJavaScriptEnabled(true);
        wvHelp.loadUrl("https://www.companion-app.example/pages/mobile-help");
        return wvHelp;
    }

    public void onBackPressed()
    {
        // wvHelp is assigned only in onCreateView, so this method and canGoBack need the view to
        // exist first.
        wvHelp.goBack();
    }

    public boolean canGoBack()
    {
        return wvHelp.canGoBack();
    }
}
