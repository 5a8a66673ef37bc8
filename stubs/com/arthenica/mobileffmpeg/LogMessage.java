/* Stand-in for mobile-ffmpeg: runs the machine's ffmpeg. Only what this app calls. */
package com.arthenica.mobileffmpeg;

/** One line that ffmpeg printed. */
public class LogMessage {
    /**
     * Never read here: there is no getText() or getLevel(), which mobile-ffmpeg's LogMessage has.
     */
    private final String text;

    LogMessage(String text) {
        this.text = text;
    }
}
