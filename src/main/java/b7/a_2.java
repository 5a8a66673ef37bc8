package b7;

import android.content.Context;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio engine. f(context).o(input), then one operation, then m(output) or l(output, format),
 * then j() runs it through ffmpeg on the calling thread, so Config's callbacks report its
 * progress. The result is written beside the output and then renamed onto it, so the input may
 * be the output. When ffmpeg fails, j() throws and leaves the output as it was.
 */
public class a_2 {
    private String input;
    private String output;
    private List<String> operation;
    private b_2 listener;

    public static a_2 f(Context context) {
        return new a_2();
    }

    public a_2 o(String input) {
        this.input = input;
        return this;
    }

    private a_2 operation(b_2 listener, String... arguments) {
        this.listener = listener;
        this.operation = Arrays.asList(arguments);
        return this;
    }

    /** Extracts the sound of a video as AAC. */
    public a_2 b(b_2 listener) {
        return operation(listener, "-vn", "-c:a", "aac");
    }

    /** Removes noise from the sound with an FFT denoiser, taking what lies below -25 dB as noise. */
    public a_2 k(b_2 listener) {
        return operation(listener, "-vn", "-af", "afftdn=nf=-25");
    }

    /** Puts audioPath under the input video's picture, the picture copied as it is. */
    public a_2 g(b_2 listener, String audioPath) {
        return operation(listener, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest");
    }

    /** Converts the sound to the format that the output's extension names. */
    public a_2 c(b_2 listener, String format) {
        return operation(listener, "-vn");
    }

    /** Cuts duration from start, both HH:MM:SS. */
    public a_2 d(String start, String duration, b_2 listener) {
        return operation(listener, "-ss", start, "-t", duration);
    }

    public a_2 m(String output) {
        this.output = output;
        return this;
    }

    public a_2 l(String output, String format) {
        return m(output);
    }

    public void j() {
        File target = new File(output);
        File partial = new File(target.getParentFile(), "partial_" + target.getName());
        List<String> arguments = new ArrayList<>(Arrays.asList("-y", "-i", input));
        arguments.addAll(operation);
        arguments.add(partial.getPath());
        if (FFmpeg.execute(arguments.toArray(new String[0])) == 0 && partial.renameTo(target)) {
            if (listener != null) {
                listener.a(target);
            }
        } else {
            partial.delete();
            throw new IllegalStateException("ffmpeg could not make " + output);
        }
    }
}
