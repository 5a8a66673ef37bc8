/* Stand-in for Google Mobile Ads (no ad server here): only what this app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
