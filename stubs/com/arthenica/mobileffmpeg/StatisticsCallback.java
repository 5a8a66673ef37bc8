/* Stand-in for mobile-ffmpeg: runs the machine's ffmpeg. Only what this app calls. */
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
