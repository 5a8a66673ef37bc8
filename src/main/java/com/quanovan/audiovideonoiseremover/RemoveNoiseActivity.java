/*
 * Previews a processed media file, lets the user compare it with the source, and moves it into the
 * app's media folder when the user saves. MainActivity.openRemoveNoiseFlag picks the path. When it
 * is set, a VideoView plays MainActivity.outputPath. Otherwise a MediaPlayer plays that file and a
 * WaveVisualizer follows its audio session. A one-second runnable on handler and the seek bar
 * listener keep the seek bar, time labels and play/pause icon in step with whichever player is
 * active. The two radio buttons swap the source between selectedFilePath and outputPath.
 * SaveFileTask pauses playback, moves the file off the UI thread, then scans it and opens
 * MyWorkActivity.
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import utils.AdsHelper;

import com.gauravk.audiovisualizer.visualizer.WaveVisualizer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint({"StaticFieldLeak", "SetTextI18n"})
public class RemoveNoiseActivity extends AppCompatActivity {
    TextView fileNameText,currentTimeText,totalTimeText;
    SeekBar seekBar;
    ImageView backButton, playPauseButton, saveButton;
    VideoView videoView;
    MediaPlayer mediaPlayer;
    RadioButton playOrgRadio, playNslsRadio;
    WaveVisualizer waveVisualizer;
    // Created in onCreate before the refresh runnable first runs; onDestroy clears every callback
    // queued on it, which is what ends the refresh loop.
    private Handler handler;
    // Total length in milliseconds, filled from the MediaPlayer in onCreate on the audio path or
    // from the VideoView in onMediaPrepared on the video path.
    int duration;
    private FrameLayout adContainer;

    private AdView bannerAdView;

    // Only called from onCreate after bannerAdView has been created and added to its container,
    // which happens only when AdsHelper.shouldShowAds is true. The size has to be set before
    // loadAd.
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    // Turns the screen width from pixels into dp for the adaptive banner. For example, 1080 px at
    // density 2.75 gives 392.7, which the int cast truncates to 392 dp.
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Stays null until a load succeeds, and is reset to null on a failed load or once the ad has
    // been shown.
    private InterstitialAd interstitialAd;
    // Called from onResume, so every return to this screen requests a fresh ad. The result arrives
    // later through the callback, so the field may still be null when the user leaves.
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                this, getString(R.string.pbe_interstitial_id), adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        RemoveNoiseActivity.this.interstitialAd = interstitialAd;

                    }
                });
    }

    // Does nothing when no ad has loaded yet, so leaving without saving never waits on an ad. The
    // field is cleared once the ad shows, so the same ad object is never shown twice.
    void showInterstitialAd(){
        if (interstitialAd != null) {
            interstitialAd.show(this);

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    // The ad is used only once
                    interstitialAd = null;
                }
            });
        }
    }

    // Copies in 1024-byte chunks, then deletes the source. Both directory arguments must end in
    // "/" because paths are joined by plain concatenation. Any exception is swallowed; the source
    // is then left in place, which is how callers tell a failed move.
    private void moveFile(String sourceDir, String sourceFile, String destinationDir) {
        try {
            File destFile = new File(destinationDir);
            if (!destFile.exists()) {
                // mkdirs also creates missing parents, such as the app-name and "Remove Noise"
                // folders, on the first save.
                destFile.mkdirs();
            }
            InputStream inputStream = new FileInputStream(sourceDir + sourceFile);
            OutputStream outputStream = new FileOutputStream(destinationDir + sourceFile);
            byte[] buffer = new byte[1024];

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();
            (new File(sourceDir + sourceFile)).delete();
        } catch (Exception ignored) {
        }

    }

    // Pads single-digit values with a leading zero: 0 gives "00", 7 gives "07", 42 gives "42".
    // Values of 100 or more are returned unchanged.
    private String padTwoDigits(int value) {
        if (value == 0)
            return "00";
        else if ((value / 10) == 0)
            return "0" + (value);
        else
            return String.valueOf(value);
    }

    // Takes whole seconds. For 3725, hours = 1, minutes = 125 / 60 = 2 and seconds = 5, giving "01
    // : 02 : 05". For 125 the hours part is dropped, giving "02 : 05".
    private String formatTime(int value) {
        int hours = value / 3600;
        int minutes = (value % 3600) / 60;
        int seconds = value % 60;
        if (hours == 0)
            return (padTwoDigits(minutes) + " : " + padTwoDigits(seconds));
        else
            return (padTwoDigits(hours) + " : " + padTwoDigits(minutes) + " : " + padTwoDigits(seconds));
    }

    // The order of steps matters. playPauseButton and seekBar are looked up before runOnUiThread,
    // because that call runs the refresh runnable right away on the UI thread and the runnable
    // uses both views.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_noise);

        // When ads are off, bannerAdView and adContainer are never assigned.
        if (AdsHelper.shouldShowAds(this)) {

            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);

            adContainer = findViewById(R.id.ad_view_container);
            bannerAdView = new AdView(this);

            bannerAdView.setAdUnitId(getString(R.string.pbe_banner_id));
            adContainer.addView(bannerAdView);
            loadBannerAd();
        }else {

            findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        // Handles both the system back gesture and backButton, which routes through this
        // dispatcher. Yes shows an interstitial if one is loaded and then finishes; No just closes
        // the dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                new AlertDialog.Builder(RemoveNoiseActivity.this,R.style.DimAlertDialog)
                        .setMessage("Do you want to go back without saving this file?")
                        .setPositiveButton("Yes", (dialog, which1) -> {
                            RemoveNoiseActivity.this.showInterstitialAd();
                            finish();
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        videoView = findViewById(R.id.videoplayer);
        playPauseButton = findViewById(R.id.play_pause_btn);
        handler = new Handler();

        // VideoView prepares asynchronously, so duration, seek bar max and total time are filled
        // in later by onMediaPrepared, not here.
        if (MainActivity.openRemoveNoiseFlag){
            Uri uri = Uri.fromFile(new File(MainActivity.outputPath));
            videoView.setVideoURI(uri);
            videoView.setMediaController(null);
            videoView.setOnPreparedListener(mp -> onMediaPrepared(mp));
            videoView.setOnCompletionListener(mp -> onMediaCompleted(mp));

        }
        else{
            // prepare() blocks until the file is ready, so getDuration can be read right after,
            // further down in onCreate.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(MainActivity.outputPath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.total_time);
        if (!MainActivity.openRemoveNoiseFlag) {
            duration = mediaPlayer.getDuration();
        }

        seekBar = findViewById(R.id.seekplayer);

        if (!MainActivity.openRemoveNoiseFlag) {
            // The seek bar counts whole seconds. For example, 95,400 ms gives a max of 95.
            seekBar.setMax(mediaPlayer.getDuration() / 1000);
            totalTimeText.setText(formatTime(mediaPlayer.getDuration()/1000));
            currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()/1000));
        }

        // User drags convert seconds back to milliseconds with progress * 1000. The refresh
        // runnable's setProgress calls also arrive here with fromUser false, and then only the
        // time labels are refreshed.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(MainActivity.openRemoveNoiseFlag) {

                    if(videoView !=null) {
                        if (fromUser) {
                            videoView.seekTo(progress * 1000);
                        }
                    }
                    if(videoView ==null) {
                        return;
                    }
                    totalTimeText.setText(formatTime(videoView.getDuration()/1000));
                    currentTimeText.setText(formatTime(videoView.getCurrentPosition()/1000));

                } else {

                    if(mediaPlayer !=null) {
                        if (fromUser) {
                            mediaPlayer.seekTo(progress * 1000);
                        }
                    }
                    if (mediaPlayer ==null) {
                        return;
                    }
                    totalTimeText.setText(formatTime(mediaPlayer.getDuration()/1000));
                    currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()/1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Refreshes the seek bar and play/pause icon every second
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.openRemoveNoiseFlag) {

                    if (videoView != null) {
                        // Divides by 1000 so the position matches the seek bar's whole-second
                        // scale.
                        int currentTime = videoView.getCurrentPosition() / 1000;
                        seekBar.setProgress(currentTime);
                    }

                    // The icon follows the player's real state on every tick, so a finished
                    // playback flips back to the play icon within a second.
                    if (videoView == null || !videoView.isPlaying()){
                        playPauseButton.setImageResource(R.mipmap.play);
                    } else{
                        playPauseButton.setImageResource(R.mipmap.pause);
                    }
                }
                else {

                    if (mediaPlayer != null) {
                        int currentTime = mediaPlayer.getCurrentPosition() / 1000;
                        seekBar.setProgress(currentTime);
                    }

                    if (mediaPlayer == null || !mediaPlayer.isPlaying()){
                        playPauseButton.setImageResource(R.mipmap.play);
                    } else{
                        playPauseButton.setImageResource(R.mipmap.pause);
                    }
                }
                // Reposts itself, so after the first synchronous run from onCreate it keeps
                // ticking on handler until onDestroy removes it.
                handler.postDelayed(this, 1000);
            }
        });

        // Shows the VideoView or the visualizer according to the mode, never both.
        waveVisualizer = findViewById(R.id.blast);

        if (MainActivity.openRemoveNoiseFlag){
            videoView.setVisibility(View.VISIBLE);
            waveVisualizer.setVisibility(View.GONE);
            Uri uri = Uri.fromFile(new File(MainActivity.outputPath));
            videoView.setVideoURI(uri);
        }
        else{
            waveVisualizer.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            try {
                int audioSessionId = mediaPlayer.getAudioSessionId();
                // The visualizer is bound only when the session id is not -1. Any exception from
                // binding is swallowed so the screen still opens.
                if (audioSessionId != -1) {
                    waveVisualizer.setAudioSessionId(audioSessionId);
                }
            }
            catch (Exception e){

            }
        }

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(view -> onBackClicked(view));

        fileNameText = findViewById(R.id.filename);
        // Shows the name of the source file the user picked, not the name of the processed output.
        fileNameText.setText(new File(MainActivity.selectedFilePath).getName());

        playPauseButton.setOnClickListener(view -> onPlayPauseClicked(view));

        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(view -> onSaveClicked(view));

        playOrgRadio = findViewById(R.id.play_org);
        // Both radio handlers act only when buttonView.isPressed(), so a check state changed by
        // code reloads nothing.
        playOrgRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onOriginalChecked(buttonView,isChecked));

        playNslsRadio = findViewById(R.id.play_nsls);
        playNslsRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onNslsChecked(buttonView,isChecked));

    }

    // Runs each time the VideoView finishes preparing, including after a radio switch sets a new
    // URI, so the seek bar max and labels follow the current file.
    private void onMediaPrepared(MediaPlayer mediaPlayer) {
        duration = videoView.getDuration();
        seekBar.setMax(videoView.getDuration() / 1000);
        totalTimeText.setText(formatTime(videoView.getDuration()/1000));
        currentTimeText.setText(formatTime(videoView.getCurrentPosition()/1000));
    }

    // Registered only on the VideoView. On the audio path, the refresh loop's isPlaying check
    // resets the icon instead.
    private void onMediaCompleted(MediaPlayer mediaPlayer) {

        playPauseButton.setImageResource(R.mipmap.play);

    }

    // Goes through the dispatcher so that the on-screen back button shows the same confirmation
    // dialog as the system back.
    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    // Sets the icon at once instead of waiting up to a second for the refresh tick.
    private void onPlayPauseClicked(View view) {
        if (MainActivity.openRemoveNoiseFlag){
            if (videoView.isPlaying()) {
                videoView.pause();
                playPauseButton.setImageResource(R.mipmap.play);
            } else {
                videoView.start();
                playPauseButton.setImageResource(R.mipmap.pause);
            }
        }
        else{
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.mipmap.play);
            } else {
                mediaPlayer.start();
                playPauseButton.setImageResource(R.mipmap.pause);
            }
        }
    }

    private void onSaveClicked(View view) {
        new SaveFileTask(this).execute();
    }

    // Switches playback to the source file and hides the save button, since only the processed
    // output can be saved. On the video path the new URI is set and then paused so it does not
    // start on its own. On the audio path the old player is released and a new one is built,
    // because a released MediaPlayer cannot be reused. The visualizer is rebound to the new
    // session id.
    private void onOriginalChecked(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.isPressed()) {

            saveButton.setVisibility(View.INVISIBLE);

            if (MainActivity.openRemoveNoiseFlag){
                if (videoView != null && videoView.isPlaying()){
                    videoView.suspend();
                }

                Uri uri = Uri.fromFile(new File(MainActivity.selectedFilePath));
                videoView.setVideoURI(uri);

                if(videoView != null) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.mipmap.play);
                }
            }
            else{
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                playPauseButton.setImageResource(R.mipmap.play);

                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(MainActivity.selectedFilePath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    int audioSessionId = mediaPlayer.getAudioSessionId();
                    if (audioSessionId != -1) {
                        waveVisualizer.setAudioSessionId(audioSessionId);
                    }
                }
                catch (Exception e){

                }
            }
        }
    }

    // Mirrors onOriginalChecked, but goes back to the processed outputPath and shows the save
    // button again.
    private void onNslsChecked(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.isPressed()) {

            saveButton.setVisibility(View.VISIBLE);

            if (MainActivity.openRemoveNoiseFlag){
                if (videoView != null && videoView.isPlaying()){
                    videoView.suspend();
                }

                Uri uri = Uri.fromFile(new File(MainActivity.outputPath));
                videoView.setVideoURI(uri);

                if(videoView != null) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.mipmap.play);
                }
            }
            else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                playPauseButton.setImageResource(R.mipmap.play);

                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(MainActivity.outputPath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    int audioSessionId = mediaPlayer.getAudioSessionId();
                    if (audioSessionId != -1) {
                        waveVisualizer.setAudioSessionId(audioSessionId);
                    }
                }
                catch (Exception e){
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every queued callback first, so the refresh runnable cannot touch a player after
        // it has been released or set to null below.
        handler.removeCallbacksAndMessages(null);
        if (MainActivity.openRemoveNoiseFlag) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.suspend();
                videoView = null;
            }
        }

        else{
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            // release frees the player's native resources. Setting the field to null makes the
            // other null checks skip it afterwards.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    // Only pauses; the player and its position are kept so playback can continue after the screen
    // returns.
    @Override
    protected void onPause() {
        super.onPause();
        if (MainActivity.openRemoveNoiseFlag){
            if (videoView != null && videoView.isPlaying()){
                videoView.pause();
                playPauseButton.setImageResource(R.mipmap.play);

            }
        }
        else{
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.mipmap.play);

            }
        }
    }

    // A new interstitial is requested on every resume. When it loads, it replaces any ad already
    // held.
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd();
    }

    // Repeats the pause in case playback was restarted between onPause and onStop.
    @Override
    protected void onStop() {
        super.onStop();
        if (MainActivity.openRemoveNoiseFlag){
            if (videoView != null && videoView.isPlaying()){
                videoView.pause();
                playPauseButton.setImageResource(R.mipmap.play);

            }
        }
        else{
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.mipmap.play);
            }
        }
    }

    // Static, so it holds the activity only through the explicit activity field. The order is:
    // onPreExecute pauses playback and shows the dialog on the UI thread, doInBackground moves the
    // file, and onPostExecute reports the result and navigates.
    static class SaveFileTask extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        /**
         * The destination folder, set in doInBackground and read in onPostExecute. It is a
         * different value from MainActivity.outputPath, which is the source file being moved.
         */
        String outputPath;
        final RemoveNoiseActivity activity;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (MainActivity.openRemoveNoiseFlag){
                if(activity.videoView != null && activity.videoView.isPlaying()){
                    activity.videoView.pause();
                    activity.playPauseButton.setImageResource(R.mipmap.play);
                }
            }
            else
            {
                if(activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()){
                    activity.mediaPlayer.pause();
                    activity.playPauseButton.setImageResource(R.mipmap.play);
                }
            }


            // A non-cancelable dialog blocks touches and back presses while the move runs.
            dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // A dim of 0.98 almost fully darkens the screen behind the loading view.
            dialog.getWindow().setDimAmount((float) 0.98);

            dialog.setContentView(R.layout.customloading);

            TextView textView = dialog.findViewById(R.id.textloading);
            textView.setText("Saving File...");

            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... ignoredParams) {

            // The destination is the first external media dir, then the app name, then "/Remove
            // Noise/Remove Noise Video" or ".../Remove Noise Audio", depending on the mode.
            if (MainActivity.openRemoveNoiseFlag)
                outputPath = activity.getExternalMediaDirs()[0] + "/" + activity.getResources().getString(R.string.app_name) + "/Remove Noise/Remove Noise Video";
            else
                outputPath = activity.getExternalMediaDirs()[0] + "/" + activity.getResources().getString(R.string.app_name) + "/Remove Noise/Remove Noise Audio";

            File src = new File(MainActivity.outputPath);
            // Adds a trailing "/" because moveFile joins the directory and file name by plain
            // concatenation.
            String srcPath = src.getParentFile() + "/";
            String srcName = src.getName();

            activity.moveFile(srcPath, srcName, outputPath + "/");

            return null;
        }


        private static void onScanCompleted(String path, Uri uri) {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before the result check, so the dialog closes on both success and failure.
            dialog.dismiss();
            // moveFile deletes the source only once its copy is written, so it is still there
            // when the move failed.
            if (new File(MainActivity.outputPath).exists()) {
                Toast.makeText(activity, "File not saved", Toast.LENGTH_SHORT).show();
                return;
            }

            // Scans the file's new path (destination folder plus the original name) so the media
            // store lists it. The scan callback does nothing.
            MediaScannerConnection.scanFile(activity, new String[]{outputPath + "/" + new File(MainActivity.outputPath).getName()}, null,
                    (path, uri) -> onScanCompleted(path, uri));

            Toast.makeText(activity, "File saved", Toast.LENGTH_SHORT).show();

            Intent myWorkIntent = new Intent(activity, MyWorkActivity.class);
            activity.startActivity(myWorkIntent);

            // Sets static fields on MyWorkActivity: mode 1, and media type 2 for the video mode or
            // 1 for audio.
            MyWorkActivity.selectedMode = 1;
            MyWorkActivity.defaultMediaType = MainActivity.openRemoveNoiseFlag ? 2 : 1;

            // Finishing removes the preview from the back stack, so going back from MyWorkActivity
            // does not return here.
            activity.finish();
        }

        SaveFileTask(RemoveNoiseActivity activity) {
            this.activity = activity;
        }
    }
}
