/*
 * Sets up app-wide services once per process start: initializes the Mobile Ads SDK with a
 * completion listener that does nothing, then creates an AppOpenManager bound to this Application.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the AdMob SDK for the application.
        OnInitializationCompleteListener onInitializationCompleteListener = MyApplication::onAdsInitialized;
        MobileAds.initialize(this, onInitializationCompleteListener);
        new AppOpenManager(this);
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
        return;
    }
}
