/*
 * Lets the user choose a time range of the audio file whose path is held in
 * MainActivity.selectedFilePath, preview that range with a MediaPlayer, and save it as a new file
 * through AudioEngine. The range seek bar works in whole seconds of the full track. The playing
 * seek bar counts seconds from the range start, so every conversion between the two adds or
 * subtracts the minimum thumb value, and times are multiplied by 1000 for the player's
 * milliseconds. A Handler loop, started in onCreate and removed in onDestroy, refreshes the
 * playback views each second and stops playback at the range end. The cut runs in an AsyncTask
 * that shows a blocking dialog, reports FFmpeg statistics as a percentage, and offers the way to
 * MyWorkActivity once the output file exists.
 */
package com.quanovan.audiovideonoiseremover;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.gauravk.audiovisualizer.visualizer.WaveVisualizer;
import com.innovattic.rangeseekbar.RangeSeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

import utils.AudioEngine;

/**
 * Silences lint for the concatenated strings passed to setText and for the anonymous AsyncTask
 * that keeps a reference to this activity.
 */
@SuppressLint({"SetTextI18n", "StaticFieldLeak"})
public class AudioCutterActivity extends AppCompatActivity {

    private AdView adView;
    // Created and prepared in onCreate and shared by every listener and the progress loop. It is
    // set to null in onDestroy after release, which is why most callers check for null first.
    MediaPlayer mediaPlayer;
    private Handler handler;
    ImageView playPauseButton,cutButton,backButton;
    SeekBar playingSeekBar;
    RangeSeekBar rangeSeekBar;
    // Posted on handler one second ahead each time. It reposts itself at the end of
    // updatePlaybackProgress, so the chain runs until onDestroy removes it.
    Runnable progressUpdater;
    WaveVisualizer waveVisualizer;
    private FrameLayout adContainer;
    Dialog loadingDialog;
    TextView fileNameView,playingCurrentTimeView,playingTotalTimeView, currentTimeView,totalTimeView;
    // Full track length in milliseconds, as reported by the player after prepare.
    int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);

        // The banner is built and loaded only when AdsHelper allows ads. Otherwise the whole ad
        // layout is hidden and adView stays null.
        if (utils.AdsHelper.shouldShowAds(this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.pbe_banner_id));
            adContainer.addView(adView);
            loadBannerAd();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }


        // Back presses always ask for confirmation, and only Yes finishes the activity. The
        // toolbar back button routes through the same dispatcher, so both paths show this dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AudioCutterActivity.this,R.style.DimAlertDialog);
                builder.setMessage("Do you want to go back without cutting audio?")
                        .setPositiveButton("Yes", (dialog, which) -> finish())
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        mediaPlayer = new MediaPlayer();
        // A failed setDataSource or prepare is only logged, and the setup below still runs against
        // this player.
        try {
            mediaPlayer.setDataSource(MainActivity.selectedFilePath);
            mediaPlayer.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }


        playingCurrentTimeView = findViewById(R.id.playing_current_time);
        playingTotalTimeView = findViewById(R.id.playing_total_time);
        playingSeekBar = findViewById(R.id.playingseekbar);
        // Progress on this bar is seconds from the range start, so user drags are mapped back to
        // the absolute position. For example, with the range starting at 30 s, progress 5 seeks to
        // 35000 ms and shows 00 : 35.
        playingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo((progress + rangeSeekBar.getMinThumbValue()) * 1000); // Update media player position
                }
                if (mediaPlayer != null)
                    playingCurrentTimeView.setText(formatDisplayTime(progress + rangeSeekBar.getMinThumbValue())); // Update time view
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        cutButton = findViewById(R.id.cut_btn);
        cutButton.setOnClickListener(view -> {
            new AsyncTask<Void, Void, Void>() {

                GifImageView loadingGif;
                ImageView okButton;
                TextView progressText;
                File outputDir, outputFile;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // Playback is paused before cutting so the preview does not keep running under
                    // the dialog.
                    if (mediaPlayer != null)
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playPauseButton.setImageResource(R.mipmap.play);
                        }

                    // Output goes to the first external media dir, then the app name, then Audio
                    // Cutter. mkdirs creates any missing parents and simply returns false when the
                    // folder already exists.
                    outputDir = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/" + "Audio Cutter");
                    outputDir.mkdirs();

                    loadingDialog = new Dialog(AudioCutterActivity.this);
                    loadingDialog.getWindow().setDimAmount(0.98f);
                    // Android requires window features to be requested before setContentView, so
                    // this call must stay above it.
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    loadingDialog.setContentView(R.layout.customloading_home);
                    // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it
                    // on failure or the OK button is pressed.
                    loadingDialog.setCancelable(false);
                    loadingGif = loadingDialog.findViewById(R.id.gifanim);
                    okButton = loadingDialog.findViewById(R.id.okbtn);
                    loadingGif.setImageResource(R.mipmap.audio_cutter_loading);
                    progressText = loadingDialog.findViewById(R.id.textloading);
                    progressText.setText("Cutting Audio... ");
                    WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
                    params.dimAmount = 0.98f;
                    loadingDialog.getWindow().setAttributes(params);
                    loadingDialog.show();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        File file = new File(MainActivity.selectedFilePath);
                        // Names the cut AudioCut_ plus day_month_year_hour_minute_second plus the
                        // original name, inside outputDir. Repeated cuts of one file therefore get
                        // distinct names unless two finish naming in the same second.
                        outputFile = new File(outputDir + "/" + "AudioCut" + "_" + formatDate(System.currentTimeMillis(), "dd_MM_yyyy_HH_mm_ss") + "_" + file.getName());

                        // These FFmpeg callbacks are set on the global Config. onStatistics posts
                        // its view changes with runOnUiThread because it may be called away from
                        // the UI thread.
                        Config.enableStatisticsCallback(this::onStatistics);
                        Config.enableLogCallback(this::onLog);

                        // The cut starts at the minimum thumb and lasts maxThumb minus minThumb
                        // seconds, both written as HH:MM:SS. For a range of 65 to 130 s, both
                        // arguments are 00:01:05.
                        AudioEngine.with(AudioCutterActivity.this)
                                .input(file.getAbsolutePath())
                                .cut(formatCutTime(rangeSeekBar.getMinThumbValue()), formatCutTime(rangeSeekBar.getMaxThumbValue() - rangeSeekBar.getMinThumbValue()), null)
                                .output(outputFile.getPath())
                                .run();

                    } catch (Exception e) {
                        // onPostExecute finds no output file and reports the failure.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    // A missing output file is how this step detects a failed cut, whether
                    // AudioEngine threw or simply wrote nothing.
                    if (outputFile == null || !outputFile.exists()) {
                        loadingDialog.dismiss();
                        Toast.makeText(AudioCutterActivity.this, "Choose different audio file", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The OK button appears 4 seconds after the cut is written.
                    new Handler().postDelayed(() -> {

                        okButton.setVisibility(View.VISIBLE);
                        loadingGif.setVisibility(View.GONE);
                        progressText.setText("Audio Cutting Task Done");

                        // OK registers the new file with the media scanner, opens MyWorkActivity
                        // with selectedMode set to 4, and closes this screen.
                        okButton.setOnClickListener(view -> {
                            loadingDialog.dismiss();
                            MediaScannerConnection.scanFile(AudioCutterActivity.this, new String[]{outputFile.getAbsolutePath()}, null, this::onScanComplete);
                            Intent intent = new Intent(AudioCutterActivity.this, MyWorkActivity.class);
                            startActivity(intent);
                            // startActivity only queues the launch, so setting the static field
                            // right after it still takes effect before MyWorkActivity is created.
                            MyWorkActivity.selectedMode = 4;
                            finish();
                        });

                    }, 4000);
                }

                // Turns elapsed milliseconds into a percentage of the range. It divides the time
                // by the range length in seconds, multiplies by 100, truncates to int, then
                // divides by 1000. With 5000 ms done on a 10 s range, 5000 / 10 * 100 = 50000,
                // which gives 50%. Results above 100 are capped at 100.
                private void onStatistics(Statistics newStatistics) {
                    // Statistics time is in milliseconds, the cut length in seconds
                    int timelast = (int) (Float.parseFloat(String.valueOf(newStatistics.getTime())) / (rangeSeekBar.getMaxThumbValue() - rangeSeekBar.getMinThumbValue()) * 100.0F) / 1000;
                    if (timelast >= 100) {
                        timelast = 100;
                    }
                    int finalTimelast = timelast;
                    runOnUiThread(() -> updateProgressText(finalTimelast));

                    // Values at or below zero are posted again as 0%. This post comes after the
                    // update above, so the reset is what stays on screen.
                    if(timelast <= 0){
                        runOnUiThread(this::resetProgressText);
                    }

                }

                private void updateProgressText(int progress) {
                    progressText.setText("Cutting Audio... " + progress + "%");
                }

                private void resetProgressText() {
                    progressText.setText("Cutting Audio... 0%");
                }

                private void onLog(LogMessage log) {
                    // Log output is ignored
                }

                private void onScanComplete(String path, Uri uri) {
                    // Called when the media scanner has completed
                }
            }.execute();
        });

        playPauseButton = findViewById(R.id.play_pause_btn);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);
        // Both seek bars start out spanning the whole track in truncated seconds; a 125400 ms file
        // gives a maximum of 125.
        duration = mediaPlayer.getDuration();
        handler = new Handler();
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        rangeSeekBar.setMax(mediaPlayer.getDuration() / 1000);
        playingSeekBar.setMax(mediaPlayer.getDuration() / 1000);

        rangeSeekBar.setSeekBarChangeListener(new RangeSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartedSeeking() {
            }

            @Override
            public void onValueChanged(int minThumb, int maxThumb) {

                // On any thumb move, playback pauses and rewinds to the new start. The playing
                // seek bar is then rebuilt to the range length, so a range of 10 to 40 s gives it
                // a maximum of 30 with progress reset to 0.
                if (mediaPlayer != null)
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.mipmap.play);
                    }
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(rangeSeekBar.getMinThumbValue() * 1000);
                playingSeekBar.setMax(rangeSeekBar.getMaxThumbValue() - rangeSeekBar.getMinThumbValue());
                playingSeekBar.setProgress(0);
                playingTotalTimeView.setText(formatDisplayTime(rangeSeekBar.getMaxThumbValue() - rangeSeekBar.getMinThumbValue()));
                // The two outer labels show the absolute ends of the range, while
                // playingTotalTimeView shows the range length.
                totalTimeView.setText(formatDisplayTime(rangeSeekBar.getMaxThumbValue()));
                currentTimeView.setText(formatDisplayTime(rangeSeekBar.getMinThumbValue()));

            }

            @Override
            public void onStoppedSeeking() {
            }
        });

        // The initial labels describe the full track rather than a range, until the range listener
        // first fires.
        playingTotalTimeView.setText(formatDisplayTime(mediaPlayer.getDuration() / 1000));
        totalTimeView.setText(formatDisplayTime(mediaPlayer.getDuration() / 1000));
        currentTimeView.setText(formatDisplayTime(mediaPlayer.getCurrentPosition() / 1000));

        progressUpdater = this::updatePlaybackProgress;
        // onCreate already runs on the UI thread, so this posts the first update one second from
        // now, which starts the loop.
        runOnUiThread(this::startProgressUpdates);

        waveVisualizer = findViewById(R.id.blast);
        waveVisualizer.setVisibility(View.VISIBLE);
        // The visualizer is bound to the player's audio session only when the id is not -1.
        int audioSessionId = mediaPlayer.getAudioSessionId();
        if (audioSessionId != -1) {
            waveVisualizer.setAudioSessionId(audioSessionId);
        }

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(this::onBackButtonClick);


        fileNameView = findViewById(R.id.filename);
        File temp = new File(MainActivity.selectedFilePath);
        fileNameView.setText(temp.getName());

        playPauseButton.setOnClickListener(this::onPlayPauseClick);
    }

    private void schedulePlaybackUpdate() {
        handler.postDelayed(progressUpdater, 1000);
    }

    // Runs on the handler each second and ends by rescheduling itself, so exactly one callback is
    // pending at a time.
    private void updatePlaybackProgress() {
        // Stop at the end of the selected range and rewind to its start
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Compares player milliseconds with the max thumb in seconds times 1000; with a
            // maximum of 40, this fires from 40000 ms on.
            if (mediaPlayer.getCurrentPosition() >= rangeSeekBar.getMaxThumbValue() * 1000) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.mipmap.play);
                playingSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 - rangeSeekBar.getMinThumbValue());
                playingCurrentTimeView.setText(formatDisplayTime(mediaPlayer.getCurrentPosition() / 1000));
                mediaPlayer.seekTo(rangeSeekBar.getMinThumbValue() * 1000);
            }
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.mipmap.pause);
                // Progress is absolute seconds minus the range start. SeekBar clamps values below
                // 0, such as a position before the start, to 0.
                playingSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 - rangeSeekBar.getMinThumbValue());
                playingCurrentTimeView.setText(formatDisplayTime(mediaPlayer.getCurrentPosition() / 1000));
            } else {
                playPauseButton.setImageResource(R.mipmap.play);
                playingSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 - rangeSeekBar.getMinThumbValue());
                playingCurrentTimeView.setText(formatDisplayTime(mediaPlayer.getCurrentPosition() / 1000));
            }
        }

        // Rescheduling here, after the views are updated, is what keeps the loop alive;
        // removeCallbacks in onDestroy ends it.
        runOnUiThread(this::schedulePlaybackUpdate);
    }


    private void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 1000);
    }

    private void onBackButtonClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onPlayPauseClick(View view) {
        // Toggles playback and swaps the icon to match. The range end is enforced by the progress
        // loop, not here.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.mipmap.play);
        } else {
            mediaPlayer.start();
            playPauseButton.setImageResource(R.mipmap.pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Callbacks are removed before release so the loop cannot run against a released player.
        handler.removeCallbacks(progressUpdater);

        // Release media player resources
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        // Nulling the field makes the null checks in the listeners and the loop skip any late
        // calls.
        mediaPlayer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause media playback
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.mipmap.play);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pause media playback
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.mipmap.play);
            }
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The ad size must be set on the AdView before loadAd is called.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    // Pads values 0 to 9 with a leading zero, so 7 gives 07 while 12 stays 12. Values of 100 or
    // more keep all their digits.
    private String twoDigits(int n) {
        if (n == 0) {
            return "00";
        }

        if (n / 10 == 0) {
            return "0" + n;
        }
        return String.valueOf(n);
    }

    // Drops the hour field when it is zero: 125 s gives 02 : 05, while 3725 s gives 01 : 02 : 05.
    private String formatDisplayTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;
        if (hours == 0) {
            return twoDigits(minutes) + " : " + twoDigits(remainingSeconds);
        }
        return twoDigits(hours) + " : " + twoDigits(minutes) + " : " + twoDigits(remainingSeconds);
    }

    // Always emits HH:MM:SS without spaces, as used for AudioEngine's cut arguments; 3725 s gives
    // 01:02:05.
    private String formatCutTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;
        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(remainingSeconds);
    }

    // Formats in the device's default time zone and locale, which Calendar.getInstance and
    // SimpleDateFormat use when none is given.
    public String formatDate(long timeMillis, String dateFormat) {
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return formatter.format(calendar.getTime());
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp for the adaptive banner; 1080 px at density 3.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
