/*
 * Exercises the audio recorder screen. It opens the recorder from home with notification and
 * microphone permissions granted, taps record to start and stop with its timer and icons, and
 * works through the save-as dialog shown after stopping. recordAndStop places a 2-second recording
 * at recorder.outputFile between the two taps, so the save paths have real audio to copy or clean.
 * Timer checks advance the main looper's clock instead of waiting. Confirmation dialogs are
 * answered through ShadowDialog and followed by idling the looper so their handlers run.
 */
package com.quanovan.audiovideonoiseremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private static AudioRecorderActivity openRecorder() {
        MainActivity main = Host.launch();
        // Permissions are granted before the click, so the button leads straight to the recorder
        // that Host.start expects.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.audio_recorder_btn).performClick();
        return Host.start(AudioRecorderActivity.class);
    }

    /** Records: the first tap starts; MediaRecorder writes nothing here, so the host puts a recording in place; the second tap stops. */
    private static Dialog recordAndStop(AudioRecorderActivity recorder) {
        recorder.recordButton.performClick();
        Host.media(recorder.outputFile, 2, false);
        recorder.recordButton.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The folder where saved recordings go and where save-as looks for names that are already
     * taken.
     */
    private static File folder(AudioRecorderActivity recorder) {
        return new File(recorder.getExternalMediaDirs()[0], "Noise Remover/Audio Recorder");
    }

    @Test
    public void firstTapRecordsWithTimerAndSecondTapOpensSaveAs() {
        AudioRecorderActivity recorder = openRecorder();
        recorder.recordButton.performClick();
        assertTrue(recorder.isRecording);
        // Three simulated seconds on the main looper move the timer text to 00:00:03 without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Recording\n00:00:03", recorder.timerText.getText().toString());
        assertEquals(View.VISIBLE, recorder.audioRecordView.getVisibility());
        assertEquals(View.GONE, recorder.infoText.getVisibility());
        // While recording, the button shows the save icon. After the second tap it returns to the
        // mic icon.
        assertEquals(R.mipmap.save, shadowOf(recorder.recordButton.getDrawable()).getCreatedFromResId());

        recorder.recordButton.performClick();
        assertFalse(recorder.isRecording);
        assertEquals(R.mipmap.mic, shadowOf(recorder.recordButton.getDrawable()).getCreatedFromResId());
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.audioname);
        assertTrue(name.getText().toString().startsWith("Recording_"));
    }

    @Test
    public void backWhileRecordingAsksThenStopsTimerAndLeaves() {
        Host.boot();
        // Built through a controller instead of from home, so the test can later drive the
        // lifecycle through pause, stop and destroy.
        ActivityController<AudioRecorderActivity> controller = Robolectric.buildActivity(AudioRecorderActivity.class).setup();
        AudioRecorderActivity recorder = controller.get();
        recorder.recordButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmation's click handling, which stops the timer and finishes the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        String recorded = recorder.timerText.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds leave the text unchanged, so the timer stopped when leaving was
        // confirmed.
        assertEquals(recorded, recorder.timerText.getText().toString());
        assertTrue(recorder.isFinishing());

        controller.pause().stop().destroy();
        // After destroy, text that is blanked and stays blank shows that no timer callback is
        // still posted to the looper.
        recorder.timerText.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", recorder.timerText.getText().toString());
    }

    @Test
    public void saveAsRejectsEmptyAndTakenNames() throws Exception {
        AudioRecorderActivity recorder = openRecorder();
        // createNewFile returns true only when the folder already exists, so opening the recorder
        // has made it. Interview.mp3 is now a taken name.
        assertTrue(new File(folder(recorder), "Interview.mp3").createNewFile());
        Dialog saveAs = recordAndStop(recorder);
        EditText name = saveAs.findViewById(R.id.audioname);

        name.setText("");
        saveAs.findViewById(R.id.okbtn).performClick();
        assertEquals("Enter name", name.getError().toString());

        // A name clashes when <name>.mp3 already exists in the recorder folder.
        name.setText("Interview");
        saveAs.findViewById(R.id.okbtn).performClick();
        assertEquals("File already available", name.getError().toString());
        // After either rejection the dialog stays open so another name can be typed.
        assertTrue(saveAs.isShowing());
    }

    @Test
    public void closeAsksFirstAndYesDiscardsTheRecording() {
        AudioRecorderActivity recorder = openRecorder();
        Dialog saveAs = recordAndStop(recorder);
        // Close asks before discarding, and the recording is still on disk until Yes is pressed.
        saveAs.findViewById(R.id.closed).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(recorder.outputFile.exists());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.outputFile.exists());
        assertTrue(recorder.isFinishing());
        // After discarding, the recorder is expected to start again.
        Host.start(AudioRecorderActivity.class);
    }

    @Test
    public void plainSaveCopiesToRecorderFolderAndOpensMyWork() {
        AudioRecorderActivity recorder = openRecorder();
        Dialog saveAs = recordAndStop(recorder);
        ((EditText) saveAs.findViewById(R.id.audioname)).setText("Meeting");
        saveAs.findViewById(R.id.okbtn).performClick();

        // A plain save copies the recording into the folder as <name>.mp3 at its full 2-second
        // length and deletes the working file.
        File saved = new File(folder(recorder), "Meeting.mp3");
        assertEquals(2000, Host.durationMillis(saved.getPath()), 150);
        assertFalse(recorder.outputFile.exists());
        Host.start(MyWorkActivity.class);
        // After a recorder save, My Work opens in selectedMode 2.
        assertEquals(2, MyWorkActivity.selectedMode);
    }

    @Test
    public void saveNoiselessRemovesNoiseInPlaceThenSaves() {
        AudioRecorderActivity recorder = openRecorder();
        Dialog saveAs = recordAndStop(recorder);
        // Noise is measured before saving, because the working file no longer holds the original
        // audio afterwards.
        double before = Host.noiseLevel(recorder.outputFile.getPath());
        ((EditText) saveAs.findViewById(R.id.audioname)).setText("Quiet");
        ((CheckBox) saveAs.findViewById(R.id.savenoiseless)).setChecked(true);
        saveAs.findViewById(R.id.okbtn).performClick();
        // Noise removal runs in the background, and the screen finishing marks the end of the
        // save.
        Host.waitFor(recorder::isFinishing);

        File saved = new File(folder(recorder), "Quiet.mp3");
        assertEquals(2000, Host.durationMillis(saved.getPath()), 150);
        assertTrue(Host.noiseLevel(saved.getPath()) < before - 3);
        Host.start(MyWorkActivity.class);
        assertEquals(2, MyWorkActivity.selectedMode);
    }

    @Test
    public void saveNoiselessOfUnreadableRecordingSavesItAndSaysNoiseStays() throws Exception {
        AudioRecorderActivity recorder = openRecorder();
        recorder.recordButton.performClick();
        // The recording is overwritten with text between the taps, so ffmpeg cannot read it.
        Files.write(recorder.outputFile.toPath(), "no audio".getBytes());
        recorder.recordButton.performClick();
        Dialog saveAs = ShadowDialog.getLatestDialog();
        ((EditText) saveAs.findViewById(R.id.audioname)).setText("Broken");
        ((CheckBox) saveAs.findViewById(R.id.savenoiseless)).setChecked(true);
        saveAs.findViewById(R.id.okbtn).performClick();
        Host.waitFor(recorder::isFinishing);

        assertEquals("Audio saved without removing noise", ShadowToast.getTextOfLatestToast());
        // The unreadable bytes are still saved unchanged under the chosen name.
        assertEquals("no audio", new String(Files.readAllBytes(new File(folder(recorder), "Broken.mp3").toPath())));
    }
}
