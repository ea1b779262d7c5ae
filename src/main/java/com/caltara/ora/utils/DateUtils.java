/*
 * Joda-Time helpers for labelling message timestamps.
 */
package com.caltara.ora.utils;

import com.caltara.ora.OraApplication;
import com.caltara.ora.OraConsts;
import com.caltara.ora.R;

import org.joda.time.DateTime;

public class DateUtils {

    public static boolean isToday(DateTime dateTime) {
        // Compares year and day of year, so two times hours apart on the same calendar day match,
        // while the same day number in another year does not.
        DateTime now = DateTime.now();
        return dateTime.getYear() == now.getYear() && dateTime.getDayOfYear() == now.getDayOfYear();
    }

    public static String getMessageFormattedDate(long timestamp) {
        DateTime dateTime = new DateTime(timestamp);
        String formattedDate = dateTime.toString(OraConsts.DATE_FORMAT_MESSAGE);
        String formattedTime = dateTime.toString(OraConsts.TIME_FORMAT_MESSAGE);

        // A timestamp from today shows the today string in place of its date; the time part is
        // kept.
        if (isToday(dateTime)) {
            formattedDate = OraApplication.getInstance().getString(R.string.today);
        }

        return OraApplication.getInstance().getString(R.string.message_date, formattedDate, formattedTime);
    }

}
