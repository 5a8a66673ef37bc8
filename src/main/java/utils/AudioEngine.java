/*
 * Each builder call stores one field and returns the same engine. A later operation call replaces
 * the earlier arguments and listener, so only one operation runs. run() joins "-y -i input", the
 * operation's arguments and the partial path into one ffmpeg command line.
 */
package utils;

import android.content.Context;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio engine. with(context).input(path), then one operation, then output(path) or
 * output(path, format), then run() runs it through ffmpeg on the calling thread, so Config's
 * callbacks report its progress. The result is written beside the output and then renamed onto
 * it, so the input may be the output. When ffmpeg fails, run() throws and leaves the output as it
 * was.
 */
public class AudioEngine {
    private String input;
    private String output;
    private List<String> operation;
    private AudioEngineListener listener;

    /**
     * The context is not used, and every call gives a fresh engine.
     */
    public static AudioEngine with(Context context) {
        return new AudioEngine();
    }

    public AudioEngine input(String input) {
        this.input = input;
        return this;
    }

    private AudioEngine operation(AudioEngineListener listener, String... arguments) {
        this.listener = listener;
        this.operation = Arrays.asList(arguments);
        return this;
    }

    /** Extracts the sound of a video as AAC. */
    public AudioEngine extractAudio(AudioEngineListener listener) {
        return operation(listener, "-vn", "-c:a", "aac");
    }

    /** Removes noise from the sound with an FFT denoiser, taking what lies below -25 dB as noise. */
    public AudioEngine removeNoise(AudioEngineListener listener) {
        return operation(listener, "-vn", "-af", "afftdn=nf=-25");
    }

    /** Puts audioPath under the input video's picture, the picture copied as it is. */
    public AudioEngine replaceAudio(AudioEngineListener listener, String audioPath) {
        return operation(listener, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest");
    }

    /** Converts the sound to the format that the output's extension names. */
    public AudioEngine convert(AudioEngineListener listener, String format) {
        // Only drops the video stream. The codec then follows from the output's extension, which
        // the partial file keeps.
        return operation(listener, "-vn");
    }

    /** Cuts duration from start, both HH:MM:SS. */
    public AudioEngine cut(String start, String duration, AudioEngineListener listener) {
        // -ss and -t come after the input, so ffmpeg decodes up to the start point and then keeps
        // duration. For example, 00:00:05 and 00:00:10 keep seconds 5 to 15.
        return operation(listener, "-ss", start, "-t", duration);
    }

    public AudioEngine output(String output) {
        this.output = output;
        return this;
    }

    public AudioEngine output(String output, String format) {
        return output(output);
    }

    public void run() {
        File target = new File(output);
        // A prefix rather than a suffix, so the extension that tells ffmpeg the output format is
        // kept. For example, out/clean.m4a becomes out/partial_clean.m4a.
        File partial = new File(target.getParentFile(), "partial_" + target.getName());
        // -y lets ffmpeg overwrite a partial file left by an earlier run instead of stopping to
        // ask.
        List<String> arguments = new ArrayList<>(Arrays.asList("-y", "-i", input));
        arguments.addAll(operation);
        arguments.add(partial.getPath());
        // The rename is tried only after ffmpeg returns 0. The listener hears of the renamed
        // target, never of the partial file.
        if (FFmpeg.execute(arguments.toArray(new String[0])) == 0 && partial.renameTo(target)) {
            if (listener != null) {
                listener.onSuccess(target);
            }
        } else {
            // Reached when either ffmpeg or the rename fails. The partial file is removed in both
            // cases before the exception is thrown.
            partial.delete();
            throw new IllegalStateException("ffmpeg could not make " + output);
        }
    }
}
