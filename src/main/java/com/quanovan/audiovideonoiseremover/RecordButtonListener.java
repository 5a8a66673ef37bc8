/*
 * Toggles recording on each tap of the record button and runs the save-or-discard flow once it
 * stops. Starting builds a fresh MediaRecorder that writes a time-stamped file into the activity's
 * private files folder, then starts the timer and amplitude loops. Stopping shows a non-cancelable
 * save dialog prefilled with that name. Saving checks the name against the existing recordings
 * folder, then either copies the file straight in or hands off to NoiseRemovalTask. Discarding
 * deletes the file and restarts the activity.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import utils.BaseClickListener;

/**
 * Holds the activity to read and write its shared recording state; folder is the destination for
 * saved copies.
 */
class RecordButtonListener extends BaseClickListener {
    final AudioRecorderActivity recorderActivity;
    final File folder;

    RecordButtonListener(AudioRecorderActivity recorderActivity, File folder) {
        this.recorderActivity = recorderActivity;
        this.folder = folder;
    }

    @Override
    public void onClicked(View v) {
        // isRecording is cleared before stop() so the timer stops counting and the amplitude loop
        // ends on its next tick. stop() throws when no audio has been written yet; that file holds
        // nothing to save.
        if (recorderActivity.isRecording) {
            recorderActivity.isRecording = false;
            try {
                recorderActivity.recorder.stop();
            } catch (RuntimeException e) {
                recorderActivity.outputFile.delete();
                recorderActivity.recordButton.setImageResource(R.mipmap.mic);
                Toast.makeText(recorderActivity, "Recording too short", Toast.LENGTH_SHORT).show();
                return;
            }
            recorderActivity.recordButton.setImageResource(R.mipmap.mic);
            // The dialog's views are locals, so the close and save lambdas below receive nameText,
            // dialog and checkBox as arguments.
            final Dialog dialog = new Dialog(recorderActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.98f);
            dialog.setContentView(R.layout.saveas_dialog);
            EditText nameText = dialog.findViewById(R.id.audioname);
            CheckBox checkBox = dialog.findViewById(R.id.savenoiseless);
            ImageView close = dialog.findViewById(R.id.closed);
            close.setOnClickListener(view1 -> this.confirmDiscard(nameText, dialog, view1));
            nameText.setText(recorderActivity.fileName);
            // Posted with a 150 ms delay, so it runs after this click handler returns and
            // dialog.show() below has displayed the dialog.
            new Handler().postDelayed(() -> this.showKeyboard(nameText), 150L);
            ImageView saveButton = dialog.findViewById(R.id.okbtn);
            saveButton.setOnClickListener(view1 -> this.saveRecording(nameText, dialog, checkBox, this.folder, view1));
            // Not cancelable, so back or an outside tap cannot dismiss it; only a confirmed
            // discard from the close icon or a successful save leaves it.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            recorderActivity.infoText.setVisibility(View.GONE);
            recorderActivity.audioRecordView.setVisibility(View.VISIBLE);
            recorderActivity.timerText.setVisibility(View.VISIBLE);
            recorderActivity.isRecording = true;
            // HH is the 24-hour clock, so each second gets its own name.
            recorderActivity.fileName = "Recording_" + recorderActivity.formatDate(System.currentTimeMillis(), "dd_MM_yyyy_HH_mm_ss");
            // Recording goes to private storage first; only a saved copy reaches folder.
            recorderActivity.outputFile = new File(recorderActivity.getFilesDir(), recorderActivity.fileName + ".mp3");
            recorderActivity.recorder = new MediaRecorder();
            recorderActivity.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorderActivity.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorderActivity.recorder.setOutputFile(recorderActivity.outputFile.getAbsolutePath());
            recorderActivity.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Mono AAC at 44.1 kHz and 192 kbps, about 192000 / 8 * 60 = 1,440,000 bytes per
            // minute.
            recorderActivity.recorder.setAudioChannels(1);
            recorderActivity.recorder.setAudioSamplingRate(44100);
            recorderActivity.recorder.setAudioEncodingBitRate(192000);

            try {
                // prepare() must come after every set call and before start(); on failure the flag
                // is reset and the recorder released, so the next tap can start over.
                recorderActivity.recorder.prepare();
            } catch (IOException e) {
                recorderActivity.isRecording = false;
                recorderActivity.recorder.release();
                Toast.makeText(recorderActivity, "Recording could not start", Toast.LENGTH_SHORT).show();
                return;
            }
            recorderActivity.recorder.start();
            recorderActivity.recordButton.setImageResource(R.mipmap.save);
            // Started only after start() succeeds, since the amplitude loop polls the running
            // recorder.
            recorderActivity.invokeStartTimer(recorderActivity);
            recorderActivity.invokeStartAmplitudeUpdates(recorderActivity);
        }
    }

    /**
     * Answering No leaves the save dialog open with the recording intact.
     */
    private void confirmDiscard(EditText nameText, Dialog dialog, View view) {
        (new AlertDialog.Builder(recorderActivity, R.style.DimAlertDialog))
                .setMessage("Do you really want to close this without saving current recording?")
                .setPositiveButton("Yes",
                        (dialog2, which) -> {
                            this.discardRecording(nameText, dialog, dialog2, which);
                        })
                .setNegativeButton("No",
                        (DialogInterface.OnClickListener) null)
                .show();
    }

    /**
     * Deletes the private recording, then restarts this activity by finishing it and launching its
     * own intent with animations disabled. The next session begins with fresh fields, such as
     * elapsedSeconds at zero.
     */
    private void discardRecording(EditText nameText, Dialog dialog, DialogInterface dialog2, int which) {
        recorderActivity.outputFile.delete();
        InputMethodManager inputMethodManager = (InputMethodManager)
                recorderActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
        dialog.dismiss();
        recorderActivity.finish();
        recorderActivity.overridePendingTransition(0, 0);
        recorderActivity.startActivity(recorderActivity.getIntent());
        recorderActivity.overridePendingTransition(0, 0);
    }

    private void showKeyboard(EditText nameText) {
        nameText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) recorderActivity.getSystemService("input_method");
        inputMethodManager.toggleSoftInput(2, 0);
        // Places the caret after the prefilled name so typing appends to it.
        nameText.setSelection(nameText.getText().length());
    }

    /**
     * Rejects an empty name. Otherwise, any existing file in the recordings folder whose name
     * contains the typed text blocks the save: typing Song is refused when Song 2.mp3 exists. If
     * the folder cannot be listed, the exception is caught and the list stays empty, so the check
     * passes.
     */
    private void saveRecording(EditText nameText, Dialog dialog, CheckBox checkBox, File folder, View view) {
        if (nameText.getText().toString().isEmpty()) {
            nameText.setError("Enter name");
        } else {
            ArrayList allrecordings;
            allrecordings = new ArrayList();

            try {
                Collections.addAll(allrecordings, Objects.requireNonNull((new File(recorderActivity.getExternalMediaDirs()[0] + "/" + recorderActivity.getResources().getString(R.string.app_name) + "/Audio Recorder")).listFiles()));
                allrecordings.sort((Comparator<File>) (file1, file2) -> compareByLastModified(file1, file2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!allrecordings.isEmpty()) {
                for (int i = 0; i < allrecordings.size(); i++) {
                    if (((File) allrecordings.get(i)).getName().contains(nameText.getText().toString())) {
                        nameText.setError("File already available");
                        return;

                    }
                }
            }
            InputMethodManager inputMethodManager = (InputMethodManager) recorderActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
            // Dismissed before the copy; if the copy fails, it is shown again for another try.
            dialog.dismiss();
            // With the box checked, NoiseRemovalTask does the copy, scan and navigation after
            // processing; otherwise the copy runs here on the UI thread.
            if (checkBox.isChecked()) {
                (new NoiseRemovalTask(RecordButtonListener.this, folder, nameText)).execute();
            } else {
                recorderActivity.invokeCopyAndDelete(recorderActivity, recorderActivity.outputFile.getParentFile() + "/", recorderActivity.outputFile.getName(), folder.getAbsolutePath() + "/", nameText.getText().toString() + ".mp3");
                // The recording is deleted only once its copy is written, so it is still there when
                // the copy failed.
                if (recorderActivity.outputFile.exists()) {
                    Toast.makeText(recorderActivity, "Audio not saved", Toast.LENGTH_SHORT).show();
                    dialog.show();
                    return;
                }
                // Asks the media scanner to index the new file so other apps can find it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(recorderActivity, new String[]{folder.getAbsolutePath() + "/" + nameText.getText().toString() + ".mp3"}, null, (s, u) -> onScanComplete(s, u));
                Toast.makeText(recorderActivity, "Audio saved", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                recorderActivity.startActivity(new Intent(recorderActivity, MyWorkActivity.class));
                MyWorkActivity.selectedMode = 2;
                recorderActivity.finish();
            }
        }

    }

    private static void onScanComplete(String s, Uri u) {

    }

    /**
     * Never returns 0, so equal timestamps are not treated as ties. Older files sort first:
     * comparing 100 with 200 gives -1.
     */
    private static int compareByLastModified(File file1, File file2) {
        return file1.lastModified() >= file2.lastModified() ? 1 : -1;
    }


}
