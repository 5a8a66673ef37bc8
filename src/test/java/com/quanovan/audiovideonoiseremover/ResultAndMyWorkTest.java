/*
 * Covers the noise-removal result screen and the My Work file browser. resultScreen sets
 * MainActivity's static selectedFilePath, outputPath and openRemoveNoiseFlag to generated media
 * before building RemoveNoiseActivity, which recreates what a finished noise removal leaves
 * behind. Saving from the result moves the output into a Remove Noise Audio or Video folder and
 * opens My Work on the matching tab. cutterTab seeds three cuts with chosen modification times, so
 * the list order, item clicks, sharing and deletes can be checked against known positions.
 */
package com.quanovan.audiovideonoiseremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultAndMyWorkTest {

    /** The result screen as MainActivity's OK opens it after a noise removal. */
    private static ActivityController<RemoveNoiseActivity> resultScreen(boolean video) {
        MainActivity main = Host.launch();
        String name = video ? "clip.mp4" : "tone.mp3";
        MainActivity.selectedFilePath = Host.media(new File(main.getFilesDir(), name), 3, video).getPath();
        // The output name follows the Denoise_<stamp>_<name> pattern with a fixed 01, so the saved
        // path below is known in advance.
        MainActivity.outputPath = Host.media(new File(main.getFilesDir(), "Denoise_01_" + name), 3, video).getPath();
        // The flag is true for video, and the save then goes to the video folder and the video
        // tab.
        MainActivity.openRemoveNoiseFlag = video;
        return Robolectric.buildActivity(RemoveNoiseActivity.class).setup();
    }

    private static RemoveNoiseActivity result(boolean video) {
        return resultScreen(video).get();
    }

    /** A finger's tap: the view is pressed while its click runs. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static MyWorkActivity saveAndOpenMyWork(RemoveNoiseActivity screen) {
        screen.findViewById(R.id.save_btn).performClick();
        // Saving runs in the background, and the screen finishes once the copy is done.
        Host.waitFor(screen::isFinishing);
        return Host.start(MyWorkActivity.class);
    }

    @Test
    public void resultPlaysSwitchesAndSavesAudioToAudioTab() {
        RemoveNoiseActivity screen = result(false);
        screen.findViewById(R.id.play_pause_btn).performClick();
        // Two simulated seconds let the player advance and the seek bar refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.mediaPlayer.isPlaying());
        assertTrue(((SeekBar) screen.findViewById(R.id.seekplayer)).getProgress() > 0);
        screen.findViewById(R.id.play_pause_btn).performClick();
        assertFalse(screen.mediaPlayer.isPlaying());

        MediaPlayer noiseless = screen.mediaPlayer;
        tap(screen.findViewById(R.id.play_org));
        // Switching to the original ends the noiseless player (state END) and hides Save until
        // play_nsls switches back.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(noiseless).getState());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.save_btn).getVisibility());
        tap(screen.findViewById(R.id.play_nsls));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_btn).getVisibility());

        MyWorkActivity myWork = saveAndOpenMyWork(screen);
        File saved = new File(screen.getExternalMediaDirs()[0], "Noise Remover/Remove Noise/Remove Noise Audio/Denoise_01_tone.mp3");
        assertTrue(saved.exists());
        // The output is moved, not copied: it exists in the audio folder and is gone from
        // outputPath.
        assertFalse(new File(MainActivity.outputPath).exists());
        assertTrue(((RadioButton) myWork.findViewById(R.id.audio_radio)).isChecked());
        // My Work lists exactly the saved file.
        assertEquals(Arrays.asList(saved.getPath()), myWork.files);
    }

    @Test
    public void resultSavesVideoToVideoTab() {
        MyWorkActivity myWork = saveAndOpenMyWork(result(true));
        File saved = new File(myWork.getExternalMediaDirs()[0], "Noise Remover/Remove Noise/Remove Noise Video/Denoise_01_clip.mp4");
        assertTrue(saved.exists());
        assertTrue(((RadioButton) myWork.findViewById(R.id.video_radio)).isChecked());
        assertEquals(Arrays.asList(saved.getPath()), myWork.files);
    }

    @Test
    public void leavingResultReleasesPlayerAndStopsRefreshing() {
        ActivityController<RemoveNoiseActivity> controller = resultScreen(false);
        Host.leaveReleasesPlayerAndStopsRefreshing(controller, controller.get().mediaPlayer, controller.get().playPauseButton);
    }

    @Test
    public void failedSaveSaysSoAndStays() throws Exception {
        RemoveNoiseActivity screen = result(false);
        File app = new File(screen.getExternalMediaDirs()[0], "Noise Remover");
        app.mkdirs();
        // A file where the Remove Noise folder goes: the storage takes no copy there.
        assertTrue(new File(app, "Remove Noise").createNewFile());
        screen.findViewById(R.id.save_btn).performClick();
        // The wait is on any toast rather than on finishing, because a failed save shows a message
        // and stays.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("File not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // After a failed save, the output stays where it was.
        assertTrue(new File(MainActivity.outputPath).exists());
    }

    @Test
    public void resultBackAsksFirst() {
        RemoveNoiseActivity screen = result(false);
        // Back only shows a confirmation, and the screen finishes after Yes.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** My Work from the home button, on the Audio Cutter tab holding three cuts; the second is the newest, the first the oldest. */
    private static MyWorkActivity cutterTab(File[] cuts) {
        MainActivity main = Host.launch();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        File folder = new File(main.getExternalMediaDirs()[0], "Noise Remover/Audio Cutter");
        // Minute offsets 0, 2 and 1 make cut 1 the newest, cut 2 next and cut 0 the oldest, which
        // is the order expected in the list: [1, 2, 0].
        long[] minutes = {0, 2, 1};
        for (int i = 0; i < cuts.length; i++) {
            cuts[i] = Host.media(new File(folder, "AudioCut_" + i + ".mp3"), 1, false);
            cuts[i].setLastModified(1_700_000_000_000L + minutes[i] * 60_000);
        }
        main.findViewById(R.id.my_work_btn).performClick();
        MyWorkActivity myWork = Host.start(MyWorkActivity.class);
        myWork.findViewById(R.id.audio_cutter_btn).performClick();
        return myWork;
    }

    private static View item(MyWorkActivity myWork, int position, int id) {
        RecyclerView list = myWork.findViewById(R.id.file_list);
        // Idling first lets the RecyclerView lay out and bind its rows, because
        // findViewHolderForAdapterPosition returns null for a position that has no bound holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    @Config(qualifiers = Host.SCREEN)
    public void myWorkListsNewestFirstAndShowsEmptyText() {
        File[] cuts = new File[3];
        MyWorkActivity myWork = cutterTab(cuts);
        assertEquals(Arrays.asList(cuts[1].getPath(), cuts[2].getPath(), cuts[0].getPath()), myWork.files);
        RecyclerView list = myWork.findViewById(R.id.file_list);
        assertTrue(Host.onScreen(list));
        assertEquals(3, list.getChildCount());
        // All three rows are laid out, and the last one still fits on screen at Host.SCREEN.
        assertTrue(Host.onScreen(list.getChildAt(2)));
        assertEquals("AudioCut_1.mp3", ((TextView) item(myWork, 0, R.id.audio_name)).getText().toString());
        // The removenoise_radio choice is hidden on the cutter tab.
        assertEquals(View.GONE, myWork.findViewById(R.id.removenoise_radio).getVisibility());

        myWork.findViewById(R.id.audio_converter_btn).performClick();
        // The converter folder holds no files, so the empty text replaces the list and the
        // delete-all button.
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.info_txt).getVisibility());
        assertEquals(View.GONE, myWork.findViewById(R.id.file_list).getVisibility());
        assertEquals(View.GONE, myWork.findViewById(R.id.delete_all).getVisibility());
    }

    @Test
    public void myWorkOpensItemForViewing() {
        File[] cuts = new File[3];
        MyWorkActivity myWork = cutterTab(cuts);
        // Position 2 holds cut 0, the oldest.
        item(myWork, 2, R.id.mainlayout).performClick();
        Intent view = shadowOf(myWork).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Viewing sends a file URI with the generic audio type.
        assertEquals(Uri.fromFile(cuts[0]), view.getData());
        assertEquals("audio/*", view.getType());
    }

    @Test
    public void myWorkSharesThroughFileProvider() throws Exception {
        File[] cuts = new File[3];
        MyWorkActivity myWork = cutterTab(cuts);
        // Position 0 holds cut 1. The started intent carries the share intent inside EXTRA_INTENT.
        item(myWork, 0, R.id.share_img).performClick();
        Intent share = shadowOf(myWork).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.quanovan.audiovideonoiseremover.provider", stream.getAuthority());
        // Reading through the content resolver shows that the provider serves the whole file, byte
        // count for byte count.
        try (InputStream shared = myWork.getContentResolver().openInputStream(stream)) {
            assertEquals(cuts[1].length(), shared.readAllBytes().length);
        }
    }

    /**
     * Presses Yes on the latest dialog and idles the looper so its handler runs.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myWorkDeletesOneThenAll() {
        File[] cuts = new File[3];
        MyWorkActivity myWork = cutterTab(cuts);
        // Position 1 holds cut 2, so deleting it leaves cut 1 then cut 0.
        item(myWork, 1, R.id.delete_img).performClick();
        yes();
        assertFalse(cuts[2].exists());
        assertEquals(Arrays.asList(cuts[1].getPath(), cuts[0].getPath()), myWork.files);

        myWork.findViewById(R.id.delete_all).performClick();
        yes();
        assertFalse(cuts[0].exists() || cuts[1].exists());
        // Once everything is deleted, the empty text shows again.
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.info_txt).getVisibility());
    }
}
