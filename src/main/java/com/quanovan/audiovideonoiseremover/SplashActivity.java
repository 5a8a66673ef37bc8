/*
 * Shows a full-screen splash while an interstitial ad loads, and schedules a one-time reminder
 * broadcast to AlarmReceiver. After 3.7 seconds it opens MainActivity and shows the ad if it
 * arrived in time. The delayed jump is queued on handler, and onDestroy clears it.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quanovan.audiovideonoiseremover.Util.AlarmReceiver;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    /**
     * Starts MainActivity first and then shows the ad over it. finish removes the splash from the
     * back stack.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));

        showInterstitialAd();

        finish();
    }

    private InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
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
                        SplashActivity.this.interstitialAd = interstitialAd;

                    }
                });
    }

    /**
     * If no ad loaded within the splash delay, the user simply goes on without one.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        loadInterstitialAd();

        // Schedule the reminder broadcast for 09:30 one day ahead
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every launch, so
        // alarmManager.set replaces the earlier alarm instead of adding another. FLAG_IMMUTABLE is
        // added on Android S and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The calendar holds today's 09:30, and 86,400,000 ms are added to it. Opening the app at
        // 08:00 or at 22:00 both give tomorrow at 09:30.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 24*60*60*1000, pendingIntent);

        // The splash waits 3700 ms before moving on, which gives the interstitial that much time
        // to load.
        handler.postDelayed(this::openMainActivity, 3700L);}

    // Leaving the splash before the delay ends cancels the move to MainActivity.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
