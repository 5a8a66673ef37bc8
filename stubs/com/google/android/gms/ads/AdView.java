/* Stand-in for Google Mobile Ads (no ad server here): only what this app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that stays blank: there is no ad to load. It measures as a banner of its size does. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Doesn't check that the size and unit id are set; the SDK throws then.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
