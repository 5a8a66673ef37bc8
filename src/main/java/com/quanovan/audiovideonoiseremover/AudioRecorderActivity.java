/*
 * Records microphone audio into the app's private files folder while showing a running timer and a
 * live amplitude bar, then hands the file to the save flow. RecordButtonListener drives recording:
 * it sets recorder, outputFile and fileName, flips isRecording, and calls back in through the
 * static invoke helpers. The timer, the amplitude loop and the back handler only read isRecording.
 * A saved recording is copied into an Audio Recorder folder under the first external media
 * directory, and the private file is deleted. A banner ad is loaded into the layout when AdsHelper
 * allows it.
 */
package com.quanovan.audiovideonoiseremover;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.visualizer.amplitude.AudioRecordView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.AdsHelper;

@SuppressLint("StaticFieldLeak")
public class AudioRecorderActivity extends AppCompatActivity {
    ImageView recordButton,backButton;
    MediaRecorder recorder;
    File outputFile;
    AudioRecordView audioRecordView;
    TextView timerText;
    TextView infoText;
    String fileName;
    /**
     * Shared flag between this activity, its two Handler loops and RecordButtonListener; the timer
     * counts and the amplitude loop keeps polling only while it is true.
     */
    boolean isRecording = false;
    private FrameLayout adContainer;
    private AdView adView;
    private int elapsedSeconds = 0;
    /**
     * Kept in a field, unlike the amplitude loop's handler, so onDestroy can remove the timer
     * runnable.
     */
    private Handler handler;
    /**
     * Ticks once a second on the thread that calls this, until onDestroy removes it.
     * elapsedSeconds only grows while isRecording is true, but the text is refreshed on every
     * tick. Example: 3725 seconds shows 01:02:05.
     */
    private void startTimer() {
        // The no-argument Handler binds to the calling thread's Looper; this is reached from a
        // click on the UI thread, so the runnable can update timerText.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    elapsedSeconds++;
                }
                String timeText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        elapsedSeconds / 3600,
                        (elapsedSeconds % 3600) / 60,
                        (elapsedSeconds % 60));

                timerText.setText("Recording\n" + timeText);

                handler.postDelayed(this, 1000); // Update every second
            }
        });
    }
    /**
     * Polls the recorder's peak amplitude every 100 ms and feeds it to the visualizer. The
     * runnable re-posts itself only while isRecording is true, so the first tick after a stop ends
     * the loop. RecordButtonListener calls it right after recorder.start().
     */
    private void startAmplitudeUpdates() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    int amplitude = recorder.getMaxAmplitude();

                    // Update the AudioRecordView with the new amplitude
                    audioRecordView.update(amplitude);

                    // Update every 100 milliseconds
                    handler.postDelayed(this, 100);
                }
            }
        });
    }
    /**
     * Package-level static bridges that let RecordButtonListener and NoiseRemovalTask reach this
     * activity's private methods.
     */
    static void invokeCopyAndDelete(AudioRecorderActivity activity, String fromPath, String fileName, String toPath, String newFileName) {
        activity.copyAndDeleteFile(fromPath, fileName, toPath, newFileName);
    }
    static void invokeStartTimer(AudioRecorderActivity activity) {
        activity.startTimer();
    }
    static void invokeStartAmplitudeUpdates(AudioRecorderActivity activity) {
        activity.startAmplitudeUpdates();
    }
    /**
     * Converts the screen width from pixels to density-independent pixels for an adaptive banner;
     * for example 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }
    /**
     * Needs adView to exist, so it is only called from the branch in onCreate that creates it.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recorder);


        // adView and adContainer stay null when ads are off, and nothing else here touches them
        // then.
        if(AdsHelper.shouldShowAds(this))
        {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.pbe_banner_id));
            adContainer.addView(adView);
            loadAd();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        // Back leaves at once when idle. While recording it asks first, and "Yes" stops and
        // releases the recorder and finishes without copying the file into the output folder.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isRecording) {
                    finish();
                } else {
                    new AlertDialog.Builder(AudioRecorderActivity.this, R.style.DimAlertDialog)
                            .setMessage("Do you want to go back without save recording audio?")
                            .setPositiveButton("Yes", (dialog, which) -> {
                                isRecording = false;
                                recorder.stop();
                                recorder.release();
                                recordButton.setImageResource(R.mipmap.mic);
                                finish();
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);



        infoText=findViewById(R.id.info_txt);
        audioRecordView = (AudioRecordView) findViewById(R.id.audioRecordView);
        timerText=findViewById(R.id.timerecording);
        backButton=findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(this::onBackClicked);
        // The same path that RecordButtonListener and NoiseRemovalTask build again; saved
        // recordings land here.
        File folder=new File(this.getExternalMediaDirs()[0]+"/"+getResources().getString(R.string.app_name)+"/Audio Recorder");
        folder.mkdirs();
        recordButton=findViewById(R.id.record_sound);
        recordButton.setOnClickListener(new RecordButtonListener(this, folder));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the timer runnable is removed; the amplitude loop stops on its own once isRecording
        // is false.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Copies fromPath+fileName to toPath+NewfileName in 1 KB chunks, writing only len bytes of the
     * final short read. It deletes the source only after both streams close. Both directory paths
     * must end with a slash because names are appended directly. Any exception is swallowed and
     * skips the delete, so callers learn of a failure by finding the source file still present.
     */
    private void copyAndDeleteFile(String fromPath, String fileName, String toPath, String NewfileName) {
        try {
            File destFile = new File(toPath);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }

            InputStream in = new FileInputStream(fromPath+fileName);
            OutputStream out = new FileOutputStream(toPath+NewfileName);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();

            // Flush the output stream to make sure all the data is written
            out.flush();
            out.close();

            File sourceFile = new File(fromPath+fileName);
            sourceFile.delete();

        } catch (Exception ignored) {

        }
    }
    /**
     * Renders a millisecond epoch timestamp with the given SimpleDateFormat pattern in the default
     * time zone; RecordButtonListener uses it to build time-stamped file names.
     */
    public String formatDate(long timestamp, String dateFormat) {
        // Specify the desired date format
        DateFormat dateFormatObject = new SimpleDateFormat(dateFormat);

        // Get the date and time of the given timestamp
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        Date currentDate = calendar.getTime();

        // Format the date to a readable string
        return dateFormatObject.format(currentDate);
    }

}
