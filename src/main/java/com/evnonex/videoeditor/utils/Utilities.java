package com.evnonex.videoeditor.utils;

import java.util.Locale;

public class Utilities {

    /**
     * Formats a time as "m:ss", or as "h:mm:ss" from an hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Truncated to whole seconds: 3725999 ms gives "1:02:05", and 59999 ms gives "0:59".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
