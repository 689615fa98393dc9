package com.evdanix.video.videoplay;

/**
 * Durations as the video lists show them.
 */
public class TimeFormatUtils {

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from an hour on: 90000 gives "01:30". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, rest) : String.format("%02d:%02d", minutes, rest);
    }
}
