package com.quanovan.audiovideonoiseremover;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;

import java.io.File;

import utils.AudioEngine;

/**
 * Removes noise from the recorded file with AudioEngine off the UI thread behind a blocking progress dialog.
 * Afterwards it copies the file into folder under the name typed in nameText and opens
 * MyWorkActivity.
 */
class NoiseRemovalTask extends AsyncTask<Void, Void, Void> {

    final RecordButtonListener listener;
    final File folder;
    final EditText nameText;
    Dialog progressDialog;
    TextView loadingText;
    String outputPath;
    boolean noiseRemoved;

    NoiseRemovalTask(RecordButtonListener listener, File folder, EditText nameText) {
        this.listener = listener;
        this.folder = folder;
        this.nameText = nameText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Makes sure the output folder exists before onPostExecute copies into it.
        new File(listener.recorderActivity.getExternalMediaDirs()[0] + "/" + listener.recorderActivity.getResources().getString(R.string.app_name) + "/Audio Recorder").mkdirs();
        progressDialog = new Dialog(listener.recorderActivity);
        progressDialog.getWindow().setDimAmount(0.98f);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setContentView(R.layout.customloading);
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        loadingText = progressDialog.findViewById(R.id.textloading);
        loadingText.setText("Removing noise.... 0%");
        progressDialog.show();
    }

    private void updateProgress(int percent) {
        loadingText.setText("Removing noise...." + percent + "%");
    }

    /**
     * Duration is in seconds and the statistics time in milliseconds, so dividing by 1000 after
     * multiplying by 100 gives a percent. Example: 15000 ms of a 30 s file is 50000 / 1000 = 50.
     * If the duration is 0, the float division gives Infinity (capped to 100) or NaN (cast to 0).
     */
    private void onStatistics(int totalAudioDuration, Statistics newStatistics) {
        // Calculate progress based on the total audio duration and the time in the Statistics object

        float currentTimeInMillis = Float.parseFloat(String.valueOf(newStatistics.getTime()));
        float formattedDuration = totalAudioDuration;
        int progress = (int) ((currentTimeInMillis / formattedDuration) * 100);
        progress = ((int) progress) / 1000;
        int finalProgress = progress >= 100 ? 100 : progress;
        // Update your progress indicator
        listener.recorderActivity.runOnUiThread(() -> this.updateProgress(finalProgress));
    }

    private static void onMediaScanned(String s, Uri u) {
        return;
    }

    // Log messages are ignored
    private static void onLogMessage(LogMessage message) {
    }


    @Override
    protected Void doInBackground(Void... voids) {

        try {
            File inputFile = new    File(outputPath = listener.recorderActivity.outputFile.getAbsolutePath());

            // Calculate the total duration of the audio being processed
            int totalAudioDuration = 0;

            // Set up the MediaPlayer for audio duration
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(outputPath);
                mediaPlayer.prepare();
                // Whole seconds. Stays 0 if the file cannot be prepared.
                totalAudioDuration = mediaPlayer.getDuration() / 1000; // Convert milliseconds to seconds
            } catch (Exception e) {
            }
            mediaPlayer.release();

            // Set up a statistics callback
            int finalTotalAudioDuration = totalAudioDuration;
            Config.enableStatisticsCallback(new_statistics -> {
                onStatistics(finalTotalAudioDuration,new_statistics);
            });

            Config.enableLogCallback(new_message -> onLogMessage(new_message));

            AudioEngine audioEffect = AudioEngine.with(listener.recorderActivity);

            // The processed audio is written back to the input path
            audioEffect
                    .input(inputFile.getAbsolutePath())
                    .removeNoise(null)
                    .output(inputFile.getAbsolutePath())
                    .run();
            // run() throws when ffmpeg fails, and the recording is then saved as it was.
            noiseRemoved = true;




        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception h) {
                h.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void integer) {
        super.onPostExecute(integer);
        progressDialog.dismiss();

        // outputPath is null only if doInBackground threw before reading outputFile.
        if (!(outputPath == null)) {
            if ((new File(outputPath)).exists()) {

                // The file was processed in place, so the private recording is what gets copied
                // under the chosen name and then deleted, with or without its noise removed.
                AudioRecorderActivity.invokeCopyAndDelete(listener.recorderActivity, listener.recorderActivity.outputFile.getParentFile() + "/", listener.recorderActivity.outputFile.getName(), folder.getAbsolutePath() + "/", nameText.getText().toString() + ".mp3");
                // The recording is deleted only once its copy is written.
                if (listener.recorderActivity.outputFile.exists()) {
                    Toast.makeText(listener.recorderActivity, "Audio not saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaScannerConnection.scanFile(listener.recorderActivity, new String[]{folder.getAbsolutePath() + "/" + nameText.getText().toString() + ".mp3"}, null, (s, u) -> onMediaScanned(s, u));
                Toast.makeText(listener.recorderActivity, noiseRemoved ? "Audio saved" : "Audio saved without removing noise", Toast.LENGTH_SHORT).show();

                listener.recorderActivity.startActivity(new Intent(listener.recorderActivity, MyWorkActivity.class));
                MyWorkActivity.selectedMode = 2;
                listener.recorderActivity.finish();

            }
        }


    }
}
