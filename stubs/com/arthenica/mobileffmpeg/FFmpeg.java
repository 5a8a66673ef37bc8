/* Stand-in for mobile-ffmpeg: runs the machine's ffmpeg. Only what this app calls. */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    /**
     * Runs ffmpeg with these arguments and waits for it. Each line it prints (progress lines end in
     * a carriage return) goes to Config's callbacks. Returns ffmpeg's exit code, or 1 when it
     * can't be started.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        // Unlike mobile-ffmpeg, which runs ffmpeg from its bundled native library inside the app's
        // process, this starts the machine's ffmpeg as a child process.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        Config.onLine(line.toString());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                Config.onLine(line.toString());
            }
            return process.waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
