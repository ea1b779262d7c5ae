package com.pi.general;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * A chooser of the apps that can open the url.
     */
    public static Intent getOpenBrowserIntent(String url) {
        return Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
    }
}
