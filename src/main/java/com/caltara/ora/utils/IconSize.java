/*
 * Icon sizes in pixels, read from dimension resources once when the enum is first used;
 * OraApplication must already be set up by then, and the values are never read again.
 */
package com.caltara.ora.utils;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;

public enum IconSize {
    SMALL(OraApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_small)),
    MEDIUM(OraApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_medium)),
    LARGE(OraApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_large));

    public int dimens;

    IconSize(int dimens) {
        this.dimens = dimens;
    }
}
