/*
 * Drives the app's media jobs end to end under Robolectric. Each test launches the home screen and
 * hands MainActivity.onActivityResult a picked file under a request code. It then waits for the
 * loading dialog's OK button to appear, which is the sign that the background job ended. Results
 * are checked on the written files with ffprobe through Host.run, Host.noiseLevel and
 * Host.durationMillis, so the asserts measure real output rather than the UI. Several tests read
 * MainActivity's static selectedFilePath and outputPath, which carry the picked input and the
 * job's output between screens.
 */
package com.quanovan.audiovideonoiseremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.innovattic.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Runs ffprobe with only errors logged and CSV output without section names (csv=p=0), so a
     * single entry comes back as its bare value, such as "flac" for format=format_name. Several
     * streams come back one per line, which is why callers split on whitespace.
     */
    private static String probe(String entries, String path) {
        return Host.run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).trim();
    }

    /**
     * Delivers the pick straight to onActivityResult with RESULT_OK, so no picker activity runs.
     * The request code chooses the job, as the tests below use it: 101 audio noise removal, 102
     * video noise removal, 103 converter, 104 cutter.
     */
    private static void pick(MainActivity main, int requestCode, Intent data) {
        main.onActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /**
     * The OK button of a loading dialog becomes visible when a job ends successfully, so tests
     * wait on its visibility and click it to move on.
     */
    private static View okButton(Dialog dialog) {
        return dialog.findViewById(R.id.okbtn);
    }

    @Test
    public void removesNoiseFromPickedAudioAndOpensResult() {
        MainActivity main = Host.launch();
        pick(main, 101, new Intent().setData(Host.picked("tone.mp3", 3, false)));
        // Waiting on a condition rather than a fixed delay lets the asynchronous job take as long
        // as it needs.
        Host.waitFor(() -> okButton(main.loadingDialog).getVisibility() == View.VISIBLE);

        File output = new File(MainActivity.outputPath);
        assertTrue(output.getName().startsWith("Denoise_") && output.getName().endsWith("_tone.mp3"));
        // The output must measure more than 3 below the picked input's noise level, so a job that
        // only copies the file fails here.
        assertTrue(Host.noiseLevel(output.getPath()) < Host.noiseLevel(MainActivity.selectedFilePath) - 3);

        okButton(main.loadingDialog).performClick();
        // OK on the finished dialog is expected to lead on to the result screen.
        Host.start(RemoveNoiseActivity.class);
    }

    /** A picked file that holds no audio, though its name says it does. */
    private static Intent pickedNotes(Activity main) throws Exception {
        // The file is written under the first external media dir and served through the app's
        // FileProvider authority, so the activity receives a content URI. An .mp3 name holding
        // plain text checks that failure is judged by content, not extension.
        File notMedia = new File(main.getExternalMediaDirs()[0], "picked/notes.mp3");
        notMedia.getParentFile().mkdirs();
        Files.write(notMedia.toPath(), "not audio".getBytes());
        return new Intent().setData(FileProvider.getUriForFile(main, "com.quanovan.audiovideonoiseremover.provider", notMedia));
    }

    @Test
    public void unreadablePickShowsChooseDifferentFile() throws Exception {
        MainActivity main = Host.launch();
        pick(main, 101, pickedNotes(main));
        // On failure the loading dialog is dismissed instead of showing OK, so the wait ends when
        // it closes.
        Host.waitFor(() -> !main.loadingDialog.isShowing());

        assertEquals("Choose different file", ShadowToast.getTextOfLatestToast());
        // After the failed job, neither a finished Denoise_ file nor a partial_ leftover may
        // remain in the files dir.
        assertTrue(Arrays.stream(main.getFilesDir().list()).noneMatch(name -> name.startsWith("Denoise_") || name.startsWith("partial_")));
    }

    @Test
    public void removesNoiseFromPickedVideoKeepingPicture() {
        MainActivity main = Host.launch();
        pick(main, 102, new Intent().setData(Host.picked("clip.mp4", 3, true)));
        Host.waitFor(() -> okButton(main.loadingDialog).getVisibility() == View.VISIBLE);

        // ffprobe prints one codec_type per stream, so exactly "video" then "audio" means the
        // picture stream survived next to the cleaned audio.
        assertEquals(Arrays.asList("video", "audio"), Arrays.asList(probe("stream=codec_type", MainActivity.outputPath).split("\\s+")));
        // No intermediate _temp.aac file may be left in the files dir once the job ends.
        assertTrue(Arrays.stream(main.getFilesDir().list()).noneMatch(name -> name.endsWith("_temp.aac")));
        assertTrue(Host.noiseLevel(MainActivity.outputPath) < Host.noiseLevel(MainActivity.selectedFilePath) - 3);
    }

    @Test
    @Config(qualifiers = Host.SCREEN)
    public void convertsPickedAudioToChosenFormat() {
        MainActivity main = Host.launch();
        pick(main, 103, new Intent().setData(Host.picked("tone.mp3", 2, false)));
        AudioConverterActivity converter = Host.start(AudioConverterActivity.class);
        assertTrue(Host.onScreen(converter.findViewById(R.id.convert_btn)));
        Spinner formats = converter.findViewById(R.id.convert_spinner);
        // Selecting by the index of "flac" in the activity's own formats array keeps the test
        // independent of that array's order.
        formats.setSelection(Arrays.asList(converter.formats).indexOf("flac"));
        converter.findViewById(R.id.convert_btn).performClick();
        Host.waitFor(() -> okButton(converter.loadingDialog).getVisibility() == View.VISIBLE);

        // Converted files go to Noise Remover/Audio Converter under the first external media dir.
        // Exactly one file there means the job wrote no extra copies.
        File[] converted = new File(main.getExternalMediaDirs()[0], "Noise Remover/Audio Converter").listFiles();
        assertEquals(1, converted.length);
        assertTrue(converted[0].getName().matches("Converted_.*_tone\\.flac"));
        // format_name confirms that the container really is FLAC, not only the file name.
        assertEquals("flac", probe("format=format_name", converted[0].getPath()));
    }

    /** The converter and the cutter, on a file ffmpeg can't read, say so and stay instead of reporting the job done. */
    @Test
    public void failedConvertAndCutShowChooseDifferentAudioFile() throws Exception {
        MainActivity main = Host.launch();
        pick(main, 103, pickedNotes(main));
        AudioConverterActivity converter = Host.start(AudioConverterActivity.class);
        converter.findViewById(R.id.convert_btn).performClick();
        // The wait ends on either outcome, dialog closed or OK shown, so a job wrongly reported as
        // done fails the asserts below instead of hanging the wait.
        Host.waitFor(() -> !converter.loadingDialog.isShowing() || okButton(converter.loadingDialog).getVisibility() == View.VISIBLE);
        assertFalse(converter.loadingDialog.isShowing());
        assertEquals("Choose different audio file", ShadowToast.getTextOfLatestToast());
        // The converter stays open so the user can pick another file.
        assertFalse(converter.isFinishing());

        pick(main, 104, pickedNotes(main));
        AudioCutterActivity cutter = Host.start(AudioCutterActivity.class);
        // Clearing earlier toasts ensures that the message checked next comes from the cutter, not
        // from the converter's failure.
        ShadowToast.reset();
        cutter.findViewById(R.id.cut_btn).performClick();
        Host.waitFor(() -> !cutter.loadingDialog.isShowing() || okButton(cutter.loadingDialog).getVisibility() == View.VISIBLE);
        assertFalse(cutter.loadingDialog.isShowing());
        assertEquals("Choose different audio file", ShadowToast.getTextOfLatestToast());
        // list() must return an empty array here, so the cutter folder exists but holds nothing
        // from the failed cut.
        assertEquals(0, new File(main.getExternalMediaDirs()[0], "Noise Remover/Audio Cutter").list().length);
    }

    @Test
    public void leavingConverterReleasesPlayerAndStopsRefreshing() {
        Host.boot();
        // The converter is built directly rather than through the home screen, so the static
        // selectedFilePath is set by hand to a 2-second file before setup() starts the activity.
        MainActivity.selectedFilePath = Host.media(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.mp3"), 2, false).getPath();
        ActivityController<AudioConverterActivity> controller = Robolectric.buildActivity(AudioConverterActivity.class).setup();
        Host.leaveReleasesPlayerAndStopsRefreshing(controller, controller.get().mediaPlayer, controller.get().playPauseButton);
    }

    /**
     * Slides a thumb with a down, move and up at y=10. Pressing at x=0 grabs the min thumb, and
     * pressing at the full width grabs the max thumb.
     */
    private static void drag(RangeSeekBar bar, float fromX, float toX) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void cutsChosenRangeOfPickedAudio() {
        MainActivity main = Host.launch();
        pick(main, 104, new Intent().setData(Host.picked("tone.mp3", 6, false)));
        AudioCutterActivity cutter = Host.start(AudioCutterActivity.class);
        RangeSeekBar range = cutter.findViewById(R.id.rangeSeekBar);
        int width = range.getWidth();
        // Moves the min thumb to a third of the width and the max thumb to five sixths. The
        // asserts only require 0 < min < max < 6 on this 6-second file.
        drag(range, 0, width / 3f);
        drag(range, width, width * 5 / 6f);
        int min = range.getMinThumbValue();
        int max = range.getMaxThumbValue();
        assertTrue(0 < min && min < max && max < 6);
        cutter.findViewById(R.id.cut_btn).performClick();
        Host.waitFor(() -> okButton(cutter.loadingDialog).getVisibility() == View.VISIBLE);

        File[] cuts = new File(main.getExternalMediaDirs()[0], "Noise Remover/Audio Cutter").listFiles();
        assertEquals(1, cuts.length);
        assertTrue(cuts[0].getName().matches("AudioCut_.*_tone\\.mp3"));
        // Thumb values are whole seconds, so for example min 2 and max 5 expect a cut of 3000 ms,
        // give or take 150 ms.
        assertEquals((max - min) * 1000, Host.durationMillis(cuts[0].getPath()), 150);
    }

    @Test
    public void removesNoiseInPlace() {
        Activity context = Host.launch();
        File file = Host.media(new File(context.getFilesDir(), "Recording.mp3"), 2, false);
        double before = Host.noiseLevel(file.getPath());
        File[] told = new File[1];
        // Input and output share one path, so the file is cleaned in place. The callback's File is
        // kept in a one-element array because a lambda can only capture effectively final
        // variables.
        utils.AudioEngine.with(context).input(file.getPath()).removeNoise(output -> told[0] = output).output(file.getPath()).run();

        assertEquals(file, told[0]);
        assertEquals(2000, Host.durationMillis(file.getPath()), 150);
        assertTrue(Host.noiseLevel(file.getPath()) < before - 3);
        // Only one .mp3 remains in the files dir, so no intermediate copy is left beside the
        // replaced file.
        assertEquals(1, context.getFilesDir().list((dir, name) -> name.endsWith(".mp3")).length);
    }
}
