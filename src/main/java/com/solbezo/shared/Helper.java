package com.solbezo.shared;

import java.util.Locale;

/**
 * Time texts for the watch.
 */
public class Helper {

    /** 3725 seconds give "01:02:05". */
    public static String toHHMMSS(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** The ambient screen's time left, in whole minutes rounded up: 61 seconds give "2 min". */
    public static String getTimeLeftInMinutes(int seconds) {
        return ((seconds + 59) / 60) + " min";
    }
}
