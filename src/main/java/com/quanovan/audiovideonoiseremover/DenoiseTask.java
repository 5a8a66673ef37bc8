/*
 * Runs the video denoise pipeline off the UI thread, behind a modal loading dialog. onPreExecute
 * clears MainActivity.outputPath, builds the dialog and binds its progress views. doInBackground
 * then copies the picked video into app storage and reads its duration. It runs three AudioEngine
 * jobs in order: extract the audio track to a temporary AAC file, denoise that file in place, then
 * put it back into the video under a new name. An FFmpeg statistics callback turns elapsed time
 * into a percentage, and two flags set by the job callbacks pick the stage label. onPostExecute
 * counts the run as done only if the output file exists.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;

import java.io.File;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

import utils.AudioEngine;

class DenoiseTask extends AsyncTask<Void, Void, Void> {
    Uri inputUri;
    /**
     * Set by the extractAudio callback. Together with isMerging it picks the stage label in
     * updateProgress. Both start false in the constructor and are cleared again in onPreExecute.
     */
    boolean isExtracting;
    boolean isMerging;
    private final Intent intent;
    private final MainActivity mainActivity;
    TextView textloading;
    ImageView okbtn;
    GifImageView gifanim;

    /**
     * The three checks run in order, so a later true flag wins. With neither flag set the label is
     * the extraction text, with isExtracting alone it is the noise text, and isMerging overrides
     * both with the merge text.
     */
    private void updateProgress(int progress) {
        if (!isExtracting) {
            textloading.setText("Getting Audio... " + progress + "%");
        }
        if (isExtracting) {
            textloading.setText("Removing Noise... " + progress + "%");
        }
        if (isMerging) {
            textloading.setText("Merge Audio... " + progress + "%");
        }
    }

    private void onProgressStatistics(int totalDuration, Statistics statistics) {
        // getTime is in elapsed milliseconds and totalDuration is in seconds, which is why the
        // result is divided by 1000. Example: 30000 ms into a 60 s file gives 30000 / 60 = 500,
        // then 500 * 100 = 50000, then 50000 / 1000 = 50%. With a zero duration the float division
        // gives Infinity, or NaN at time 0, and the int cast turns these into a very large value
        // or 0.
        int progress = (int) ((Float.parseFloat(String.valueOf(statistics.getTime())) / totalDuration) * 100) / 1000;
        // Statistics arrive off the UI thread, so the TextView update is posted to it. Values
        // above 100 are capped, which also covers the zero-duration case.
        mainActivity.runOnUiThread(() -> updateProgress(progress >= 100 ? 100 : progress));
    }

    private static void ignoreLogMessage(LogMessage logMessage) {
    }

    /**
     * The file argument is not used; only the flag change matters for the progress label.
     */
    private void markExtracted(File file) {
        isExtracting = true;
    }

    private void markMerged(File file) {
        isMerging = true;
    }

    /**
     * The file argument is ignored. What gets removed is the temporary AAC path captured in
     * processAudio, once replaceAudio reports back.
     */
    private static void deleteTempFile(String tempPath, File file) {
        new File(tempPath).delete();
    }

    private void onOkClicked(View view) {
        // The video path sets this static flag to true. The audio task in MainActivity sets it to
        // false before opening the same screen.
        MainActivity.openRemoveNoiseFlag = true;
        mainActivity.loadingDialog.dismiss();
        mainActivity.startActivity(new Intent(mainActivity, RemoveNoiseActivity.class));
        mainActivity.showInterstitialAd();
    }

    protected Void processAudio(Void... params) {
        final File inputFile;
        try {
            // getPathFromUri copies the picked content into the app's files directory and returns
            // the path of that copy, so every later step reads a local file.
            inputFile = new File(MainActivity.getPathFromUri(intent.getData(), mainActivity));

            MainActivity.selectedFilePath = inputFile.getAbsolutePath();
            Log.e("input_path", MainActivity.selectedFilePath + " ::");
            // If MediaPlayer cannot open the file, duration stays 0. The progress clamp then shows
            // 100% from the first statistics update.
            int duration = 0;
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(MainActivity.selectedFilePath);
                player.prepare();
                duration = player.getDuration();
            } catch (Exception e) {
            }
            player.release();
            int totalDurationSec = duration / 1000;
            // These callbacks are registered globally on Config, so they replace any set by an
            // earlier task. Log messages are discarded.
            Config.enableStatisticsCallback(statistics -> onProgressStatistics(totalDurationSec, statistics));
            Config.enableLogCallback(logMessage -> ignoreLogMessage(logMessage));

            mainActivity.timestamp = mainActivity.formatDate(System.currentTimeMillis(), "dd_MM_yyyy_HH_mm_ss");
            // The temporary track sits in the private files directory and is shared by all three
            // jobs. The timestamp keeps runs started in different seconds apart.
            String tempPath = mainActivity.getFilesDir() + "/Denoise_" + mainActivity.timestamp + "_temp.aac";
            AudioEngine.with(mainActivity).input(inputFile.getAbsolutePath()).extractAudio(file -> markExtracted(file)).output(tempPath).run();
            // Input and output are the same temporary path, so the denoised audio overwrites the
            // extracted track in place.
            AudioEngine.with(mainActivity).input(tempPath).removeNoise(file -> markMerged(file)).output(tempPath).run();
            // The result goes into the files directory, named with the same timestamp plus the
            // copied file's name. onPostExecuteTask checks exactly this path.
            MainActivity.outputPath = mainActivity.getFilesDir() + "/Denoise_" + mainActivity.timestamp + "_" + inputFile.getName();
            AudioEngine.with(mainActivity).input(inputFile.getAbsolutePath()).replaceAudio(file -> deleteTempFile(tempPath, file), tempPath).output(MainActivity.outputPath).run();
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return null;
    }

    protected void onPostExecuteTask(Void result) {
        super.onPostExecute(result);
        try {
            // A missing file covers every failure in processAudio, including one before outputPath
            // was assigned, because onPreExecute left it null.
            if (MainActivity.outputPath != null && new File(MainActivity.outputPath).exists()) {
                okbtn.setVisibility(View.VISIBLE);
                gifanim.setVisibility(View.GONE);
                textloading.setText("Noise Removing Task Done");

                okbtn.setOnClickListener(view -> {
                    onOkClicked(view);
                });

            } else {
                mainActivity.loadingDialog.dismiss();
                Toast.makeText(mainActivity, "Choose different file", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            mainActivity.loadingDialog.dismiss();
            Toast.makeText(mainActivity, "Choose different file", Toast.LENGTH_SHORT).show();
        }

    }

    DenoiseTask(MainActivity mainActivityHome, Intent intent) {
        this.mainActivity = mainActivityHome;
        this.intent = intent;
        this.isExtracting = false;
        this.isMerging = false;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return processAudio(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onPostExecuteTask(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared first so that a file left by an earlier run cannot make this run look
        // successful.
        MainActivity.outputPath = null;
        // mkdirs creates the app folder and its Remove Noise subfolder in one call.
        new File(mainActivity.getExternalMediaDirs()[0] + "/" + mainActivity.getResources().getString(R.string.app_name) + "/Remove Noise").mkdirs();
        mainActivity.loadingDialog = new Dialog(mainActivity);
        mainActivity.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win3 = mainActivity.loadingDialog.getWindow();
        Objects.requireNonNull(win3);
        win3.setBackgroundDrawableResource(android.R.color.transparent);
        mainActivity.loadingDialog.getWindow().setDimAmount(0.98f);
        mainActivity.loadingDialog.setContentView(R.layout.customloading_home);
        mainActivity.loadingDialog.setCancelable(false);
        // The views are bound here on the UI thread before doInBackground starts, so progress
        // updates always find textloading.
        gifanim = mainActivity.loadingDialog.findViewById(R.id.gifanim);
        okbtn = mainActivity.loadingDialog.findViewById(R.id.okbtn);
        textloading = mainActivity.loadingDialog.findViewById(R.id.textloading);
        textloading.setText("Getting Audio... 0%");

        WindowManager.LayoutParams layoutParams = mainActivity.loadingDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.98f;
        mainActivity.loadingDialog.getWindow().setAttributes(layoutParams);
        mainActivity.loadingDialog.show();
        inputUri = intent.getData();
        this.isExtracting = false;
        this.isMerging = false;
    }
}
