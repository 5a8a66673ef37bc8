/* Stand-in for mobile-ffmpeg: runs the machine's ffmpeg. Only what this app calls. */
package com.arthenica.mobileffmpeg;

public class Statistics {
    /**
     * Only the time; mobile-ffmpeg's Statistics also carries frame, size, bitrate and speed.
     */
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** Media time reached by the running command, in milliseconds. */
    public int getTime() {
        return time;
    }
}
