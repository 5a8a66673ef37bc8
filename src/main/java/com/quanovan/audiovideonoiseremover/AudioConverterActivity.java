/*
 * Lets the user preview the audio file whose path MainActivity holds in a static field, then
 * convert it to another format. onCreate wires everything: an optional banner, a
 * confirm-before-leaving back handler, a spinner of target formats, and a MediaPlayer with seek
 * bar, time labels, wave visualizer and a once-a-second refresh runnable. The convert button
 * starts an AsyncTask that shows a blocking dialog, runs the conversion in the background while
 * posting percentage updates, and finally offers an OK button that scans the output and opens
 * MyWorkActivity. The mediaPlayer and handler fields are shared by all of these; onPause and
 * onStop pause playback, and onDestroy stops the ticker before releasing the player.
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.gauravk.audiovisualizer.visualizer.WaveVisualizer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

import utils.AudioEngine;

@SuppressLint("StaticFieldLeak")
public class AudioConverterActivity extends AppCompatActivity {

    ImageView backButton;
    TextView currentTimeText;
    TextView fileNameText;
    TextView totalTimeText;
    /**
     * Length of the loaded audio in milliseconds, from MediaPlayer.getDuration; the conversion
     * progress divides by it.
     */
    int duration;
    ImageView playPauseButton;
    /**
     * UI-thread handler that carries the once-a-second refresh runnable; onDestroy clears it.
     */
    private Handler handler;
    WaveVisualizer waveVisualizer;
    SeekBar seekPlayer;
    Dialog loadingDialog;
    ImageView convertButton;
    MediaPlayer mediaPlayer;
    Spinner formatSpinner;
    private AdView adView;

    /**
     * Candidate target formats; onCreate replaces this array with the filtered list, so spinner
     * positions index straight into it.
     */
    String[] formats = new String[]  { "wav", "wma", "aac", "ac3", "mp3", "m4a", "ogg", "flac" };

    private FrameLayout layoutadcontainer1;


    /**
     * Sizes the banner to the current width before loading; adView must already exist and be
     * attached, which onCreate does only when ads are enabled.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive size,
     * e.g. 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (((float) metrics.widthPixels) / metrics.density));
    }


    /**
     * Pads to two digits: 0 gives "00", 7 gives "07" because 7 / 10 is 0, 42 gives "42"; values of
     * 100 or more pass through unpadded.
     */
    private String padTwoDigits(int value) {
        if (value == 0) {
            return "00";
        }
        if (value / 10 == 0) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Swaps the text after the last dot: for "/x/song.mp3" the last split piece is "mp3", its
     * length is cut from the end, leaving "/x/song." to which the new extension is appended, e.g.
     * "/x/song.wav".
     */
    private static File replaceFileExtension(File file, String str) {
        String path = file.getPath();
        String[] split = path.split("\\.");
        return new File(path.substring(0, path.length() - split[split.length - 1].length()) + str);
    }





    /**
     * Splits whole seconds into hours, minutes and seconds, showing hours only when nonzero: 125
     * gives "02 : 05", 3725 gives "01 : 02 : 05".
     */
    private String formatDuration(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours == 0) {
            return padTwoDigits(minutes) + " : " + padTwoDigits(seconds);
        }
        return padTwoDigits(hours) + " : " + padTwoDigits(minutes) + " : " + padTwoDigits(seconds);
    }


    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Decides from the player's current state and swaps the icon to match; mediaPlayer is created
     * before this listener is attached.
     */
    private void togglePlayback(View view) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.mipmap.play);
            return;
        }
        mediaPlayer.start();
        playPauseButton.setImageResource(R.mipmap.pause);
    }


    public String formatTimestamp(long timeMillis, String pattern) {
        // Uses the default locale. The task's pattern uses HH, the 24-hour clock.
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        return dateFormat.format(instance.getTime());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_audio_converter);
        // The banner is created and loaded only when the helper allows ads; otherwise its
        // container is hidden and adView stays null.
        if (utils.AdsHelper.shouldShowAds(this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);

            layoutadcontainer1 = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.pbe_banner_id));
            layoutadcontainer1.addView(adView);
            loadBanner();
        } else {
            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        // Intercepts back presses, including the arrow routed through onBackClicked, and finishes
        // only after the user confirms; choosing No leaves the screen open.
        this.getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(AudioConverterActivity.this, R.style.DimAlertDialog);

                        dialog.setMessage("Do you want to go back without converting audio?")
                                .setPositiveButton("Yes", (dialog1, which) -> {
                                    finish();

                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                }
        );


        this.formatSpinner = (Spinner) this.findViewById(R.id.convert_spinner);
        // MainActivity.selectedFilePath must be set before this activity starts; every later step
        // reads it.
        File file = new File(MainActivity.selectedFilePath);
        ArrayList arrayList = new ArrayList();
        // Offer only the formats the selected file is not already in
        for (String str : this.formats) {
            if (!file.getName().endsWith("." + str)) {
                arrayList.add(str);
            }
        }
        // Replaces the field with the filtered list: for "song.mp3" seven formats remain and
        // position 4 is "m4a", which is what the background task reads for that position.
        this.formats = (String[]) arrayList.toArray(new String[arrayList.size()]);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, 17367048, this.formats);
        arrayAdapter.setDropDownViewResource(17367049);
        formatSpinner.setAdapter(arrayAdapter);

        this.convertButton = (ImageView) findViewById(R.id.convert_btn);

        this.convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onPreExecute prepares the dialog on the UI thread, doInBackground converts off
                // it, onPostExecute reports the outcome, and showDone waits for the user to press
                // OK.
                new AsyncTask<Void, Void, Void>() {
                    TextView progressText;
                    ImageView okButton;
                    File outputFile;

                    File outputDir;
                    GifImageView gif;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        MediaPlayer player = AudioConverterActivity.this.mediaPlayer;
                        // Pauses preview playback so it does not keep playing under the blocking
                        // dialog.
                        if (player != null && player.isPlaying()) {
                            AudioConverterActivity.this.mediaPlayer.pause();
                            AudioConverterActivity.this.playPauseButton.setImageResource(R.mipmap.play);
                        }
                        // Output goes to an app-named folder under the first external media
                        // directory; mkdirs creates nothing if it already exists.
                        File file = new File(AudioConverterActivity.this.getExternalMediaDirs()[0] + "/" + AudioConverterActivity.this.getResources().getString(R.string.app_name) + "/Audio Converter");
                        outputDir = file;
                        file.mkdirs();
                        AudioConverterActivity.this.loadingDialog = new Dialog(AudioConverterActivity.this);
                        AudioConverterActivity.this.loadingDialog.getWindow().setDimAmount(0.98f);
                        AudioConverterActivity.this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        AudioConverterActivity.this.loadingDialog.getWindow().setBackgroundDrawableResource(17170445);
                        AudioConverterActivity.this.loadingDialog.setContentView(R.layout.customloading_home);
                        // Non-cancelable, so the user cannot dismiss it mid-conversion; only the
                        // failure path or the OK button closes it.
                        AudioConverterActivity.this.loadingDialog.setCancelable(false);
                        GifImageView gif2 = (GifImageView) AudioConverterActivity.this.loadingDialog.findViewById(R.id.gifanim);
                        gif = gif2;
                        okButton = (ImageView) AudioConverterActivity.this.loadingDialog.findViewById(R.id.okbtn);
                        gif.setImageResource(R.mipmap.audio_convert_loading);
                        TextView textView = (TextView) AudioConverterActivity.this.loadingDialog.findViewById(R.id.textloading);
                        progressText = textView;
                        textView.setText("Converting Audio...");
                        WindowManager.LayoutParams attributes = AudioConverterActivity.this.loadingDialog.getWindow().getAttributes();
                        attributes.dimAmount = 0.98f;
                        AudioConverterActivity.this.loadingDialog.getWindow().setAttributes(attributes);
                        AudioConverterActivity.this.loadingDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            File file = new File(MainActivity.selectedFilePath);

                            // Names the output Converted_<timestamp>_<source name> in the output
                            // folder, with the timestamp down to seconds.
                            File file2 = new File(outputDir + "/Converted_" + formatTimestamp(System.currentTimeMillis(), "dd_MM_yyyy_HH_mm_ss") + "_" + file.getName());

                            // Swaps the source extension carried in that name for the chosen one,
                            // so ..._song.mp3 becomes ..._song.wav when wav is selected.
                            outputFile = changeExtension(file2, formats[formatSpinner.getSelectedItemPosition()]);


                            // Statistics arrive off the UI thread, so the percentage is posted
                            // back to it; a reported time of 15000 with a duration of 60000 shows
                            // 25%.
                            Config.enableStatisticsCallback(statistics -> {
                                float time = Float.parseFloat(String.valueOf(statistics.getTime()));
                                runOnUiThread(() -> {
                                    updateProgress((int) ((time / duration) * 100.0f));
                                });
                            });

                            Config.enableLogCallback(log -> onLog(log));


                            // Passes the source path, the selected format as target, and
                            // outputFile's path; any exception lands in the catch below.
                            AudioEngine.with(AudioConverterActivity.this).input(file.getAbsolutePath()).convert(null, formats[formatSpinner.getSelectedItemPosition()]).output(outputFile.getPath(), formats[formatSpinner.getSelectedItemPosition()]).run();


                        } catch (Exception e) {
                            // onPostExecute finds no output file and reports the failure.
                            e.printStackTrace();
                        }
                        return null;
                    }

                    private static void onLog(LogMessage message) {

                    }

                    // Touches the dialog's text view, so it must run on the UI thread; the
                    // statistics callback posts it there.
                    private void updateProgress(int percent) {
                        progressText.setText("Converting Audio..." + percent + "%");
                    }

                    private static void onScanCompleted(String path, Uri uri) {

                    }

                    // Dismisses the dialog, asks the media scanner to index the new file, then
                    // opens MyWorkActivity; selectedMode is assigned on the UI thread before the
                    // new activity is created there.
                    private void onOkClicked(View view) {
                        loadingDialog.dismiss();
                        MediaScannerConnection.scanFile(AudioConverterActivity.this, new String[]{outputFile.getAbsolutePath()}, null, (path, uri) -> onScanCompleted(path,uri));

                        Intent intent = new Intent(AudioConverterActivity.this, MyWorkActivity.class);
                        startActivity(intent);
                        MyWorkActivity.selectedMode = 3;
                        // Finishing removes the converter from the back stack, so Back from
                        // MyWorkActivity does not return here.
                        finish();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // outputFile stays null when the exception happens before it is assigned;
                        // either case dismisses the dialog and shows a toast instead of the OK
                        // step.
                        if (outputFile == null || !outputFile.exists()) {
                            loadingDialog.dismiss();
                            Toast.makeText(AudioConverterActivity.this, "Choose different audio file", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // On success the loading animation keeps running for a further 4000 ms
                        // before showDone swaps in the OK button.
                        new Handler().postDelayed(() -> showDone(), 4000L);
                    }

                    private void showDone() {
                            okButton.setVisibility(View.VISIBLE);
                            gif.setVisibility(View.GONE);
                            progressText.setText("Audio Converting Task Done");
                            okButton.setOnClickListener(view -> onOkClicked(view));

                    }
                }.execute();
            }
        });


        // Prepared synchronously on the UI thread; a failed setDataSource or prepare is only
        // printed, and the setup below continues with this player.
        MediaPlayer player = new MediaPlayer();
        this.mediaPlayer = player;
        try {
            player.setDataSource(MainActivity.selectedFilePath);
            this.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();

        }

        this.playPauseButton = (ImageView) findViewById(R.id.play_pause_btn);

        this.currentTimeText = (TextView) findViewById(R.id.current_time);
        this.totalTimeText = (TextView) findViewById(R.id.total_time);


        // Milliseconds; the seek bar and time labels below divide by 1000 to work in whole
        // seconds.
        this.duration = this.mediaPlayer.getDuration();


        this.handler = new Handler();

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekplayer);
        this.seekPlayer = seekBar;

        // Seek bar units are whole seconds: a 185000 ms track gives max 185 and a total label of
        // "03 : 05".
        seekBar.setMax(this.mediaPlayer.getDuration() / 1000);
        this.totalTimeText.setText(formatDuration(this.mediaPlayer.getDuration() / 1000));
        this.currentTimeText.setText(formatDuration(this.mediaPlayer.getCurrentPosition() / 1000));
        this.seekPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only for user drags, because the refresh runnable's setProgress calls also
                // land here; seconds are scaled back to milliseconds.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress * 1000);
                }


                // Both labels refresh on every progress change, user or programmatic, so the
                // current time follows the once-a-second ticks.
                if (mediaPlayer != null) {
                    totalTimeText.setText(formatTime(AudioConverterActivity.this, (mediaPlayer.getDuration() / 1000)));
                    currentTimeText.setText(formatTime(AudioConverterActivity.this, (mediaPlayer.getCurrentPosition() / 1000)));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Refreshes the seek bar and play/pause icon once a second
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    seekPlayer.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                }
                // Resyncs the icon with the player's state, which also covers playback that ends
                // on its own.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.mipmap.play);
                } else {
                    playPauseButton.setImageResource(R.mipmap.pause);
                }
                // Reposts itself every 1000 ms through the activity handler until onDestroy removes
                // it. The first run happens immediately because onCreate is already on the UI
                // thread.
                getHandler(AudioConverterActivity.this).postDelayed(this, 1000);
            }
        });

        this.waveVisualizer = (WaveVisualizer) findViewById(R.id.blast);
        waveVisualizer.setVisibility(View.VISIBLE);

        // Binds the visualizer to this player's audio session, skipped when the id is -1.
        int sessionId = this.mediaPlayer.getAudioSessionId();
        if (sessionId != -1) {
            this.waveVisualizer.setAudioSessionId(sessionId);
        }


        this.backButton = (ImageView) findViewById(R.id.imageViewBack);
        this.backButton.setOnClickListener(view1 -> onBackClicked(view1));

        this.fileNameText = (TextView) findViewById(R.id.filename);
        this.fileNameText.setText(new File(MainActivity.selectedFilePath).getName());

        this.playPauseButton.setOnClickListener(view1 -> togglePlayback(view1));
    }



    /**
     * Pass-through helpers: the refresh runnable takes the handler from here, the seek listener
     * formats times through formatTime, and the background task renames through changeExtension.
     */
    static Handler getHandler(AudioConverterActivity audioConverterActivity) {
        return audioConverterActivity.handler;
    }

    static String formatTime(AudioConverterActivity audioConverterActivity, int seconds) {
        return audioConverterActivity.formatDuration(seconds);
    }

    static File changeExtension(File file, String str) {
        return replaceFileExtension(file, str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the refresh runnable first, so it cannot run again and touch the player after it
        // is released below.
        this.handler.removeCallbacksAndMessages(null);
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.stop();
        }
        // Nulling the field makes the null checks in the seek listener and refresh code skip the
        // released player.
        if (player != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.pause();
            this.playPauseButton.setImageResource(R.mipmap.play);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayer player = this.mediaPlayer;
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.pause();
            this.playPauseButton.setImageResource(R.mipmap.play);
        }
    }

}
