/* Stand-in for Material Components' TextAppearance: only what TextDrawableHelper calls. */
package com.google.android.material.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextPaint;

/** A text size, a typeface and a text colour that can be applied to a paint. */
public class TextAppearance {
    private final float textSize;
    private final Typeface typeface;
    private final ColorStateList textColor;

    public TextAppearance(float textSize, Typeface typeface, ColorStateList textColor) {
        this.textSize = textSize;
        this.typeface = typeface;
        this.textColor = textColor;
    }

    /** Applies the size and the typeface, and tells the callback that the font came at once. */
    public void updateMeasureState(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // Always reports the font at once; Material may fetch a downloadable font first and report
        // it later.
        callback.onFontRetrieved(typeface, true);
    }

    /** As updateMeasureState(), plus the colour for the paint's drawable state. */
    public void updateDrawState(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        updateMeasureState(context, paint, callback);
        paint.setColor(textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
    }
}
