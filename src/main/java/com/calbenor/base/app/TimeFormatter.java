/*
 * Formats epoch milliseconds as a 17-digit stamp; Locale.US keeps the digits ASCII, so 0 in UTC
 * gives 19700101000000000.
 */
package com.calbenor.base.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * A millisecond time as "yyyyMMddHHmmssSSS" in the local zone.
     */
    public static String format(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(time));
    }
}
