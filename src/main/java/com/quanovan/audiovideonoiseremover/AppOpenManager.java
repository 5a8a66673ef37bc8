/*
 * The process lifecycle decides when an ad is shown, and the activity callbacks decide where. On
 * each foreground start, onStart() either shows the ad kept from an earlier load and drops it, or
 * begins a new load whose callback stores the ad for a later start. An ad is therefore shown at
 * most once, and never on the same start that loaded it.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad whenever the app comes to the foreground. ON_START of the process lifecycle
 * reaches onStart through AppOpenManager_LifecycleAdapter; the activity callbacks keep the
 * activity the ad is shown on.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    private final MyApplication application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    /**
     * Registers with both sources at construction, so creating one instance is all the wiring
     * needed. A second instance would receive every event as well.
     */
    public AppOpenManager(MyApplication application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Shows a loaded ad on the current activity; otherwise loads one for the next start. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // An ad with no current activity is not shown. A new load begins instead, and on success
        // it replaces that ad.
        if (appOpenAd != null && currentActivity != null) {
            appOpenAd.show(currentActivity);
            appOpenAd = null;
            return;
        }
        AppOpenAd.load(application, application.getString(R.string.pbe_appopen_id), new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "App open ad not loaded: " + loadAdError.getMessage());
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed record the activity, so the one that reached the foreground
        // last is where the ad appears.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is the one held, so destroying a background
        // activity keeps the foreground one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
