/* Stand-in for mobile-ffmpeg: runs the machine's ffmpeg. Only what this app calls. */
package com.arthenica.mobileffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The callbacks are global: each call replaces the one set before. */
public class Config {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static StatisticsCallback statisticsCallback;
    private static LogCallback logCallback;

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Hands one output line to the log callback, and its progress time to the statistics one. */
    static void onLine(String line) {
        LogCallback log = logCallback;
        if (log != null) {
            log.apply(new LogMessage(line));
        }
        Matcher matcher = TIME.matcher(line);
        StatisticsCallback statistics = statisticsCallback;
        if (statistics != null && matcher.find()) {
            int seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60 + Integer.parseInt(matcher.group(3));
            int hundredths = Integer.parseInt((matcher.group(4) + "00").substring(0, 2));
            // Unlike mobile-ffmpeg, whose statistics come from its native code, the time here is
            // read from the printed progress line: time=00:01:02.50 gives 62500.
            statistics.apply(new Statistics(seconds * 1000 + hundredths * 10));
        }
    }
}
