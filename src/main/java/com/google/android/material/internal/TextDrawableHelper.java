/*
 * setTextAppearance() writes an appearance's measure state and draw state into the one TextPaint,
 * passing fontCallback to both, and then marks the cache dirty. getTextWidth() measures lazily: a
 * clean cache returns the stored width, and a dirty one is refreshed from the paint as it stands.
 * A font that arrives later comes back through fontCallback, which only dirties the cache and
 * notifies the delegate, so the next getTextWidth() remeasures. The delegate is read afresh from
 * its weak reference on each use and may be gone at any time.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with one shared TextPaint. It caches the width and the ascent until they are
 * marked dirty, and tells the delegate whenever the cached values go stale.
 */
public class TextDrawableHelper {
    private float textHeight;
    private TextAppearance textAppearance;

    /**
     * The delegate's side of the exchange. onTextSizeChange() hears that the cached size is stale.
     * getState() supplies the drawable state that the paint's colors are picked from.
     * onStateChange() is handed that same state after an appearance change, and its boolean result
     * is not used.
     */
    public interface TextDrawableDelegate {
        void onTextSizeChange();

        boolean onStateChange(int[] state);

        int[] getState();
    }

    /**
     * Handed out by getTextPaint(). A caller that changes its size or typeface must call
     * setTextSizeDirty(true), or the old width keeps being returned.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float textWidth;
    /**
     * Starts true, so the first getTextWidth() measures rather than returning 0.
     */
    private boolean textSizeDirty = true;
    /**
     * Held weakly so this helper never keeps its delegate alive. Every use checks for null.
     */
    private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            // A failed load dirties the cache and notifies just as an asynchronous success does,
            // so the delegate remeasures with whatever typeface the paint now holds.
            textSizeDirty = true;
            TextDrawableDelegate delegate = TextDrawableHelper.this.delegate.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            // Synchronous results are skipped because setTextAppearance() already marks the cache
            // dirty and notifies the delegate once its own calls return.
            if (synchronous) {
                return;
            }
            textSizeDirty = true;
            TextDrawableDelegate delegate = TextDrawableHelper.this.delegate.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
            }
        }
    };

    private float calculateTextHeight(String text) {
        if (text == null) {
            return 0.0f;
        }
        // The ascent is negative in font metrics, so its magnitude is stored. The text content
        // does not affect it, only null does.
        return Math.abs(textPaint.getFontMetrics().ascent);
    }

    private float calculateTextWidth(CharSequence text) {
        return text == null ? 0.0f : textPaint.measureText(text, 0, text.length());
    }

    private void refreshTextDimens(String text) {
        this.textWidth = calculateTextWidth(text);
        this.textHeight = calculateTextHeight(text);
        // Cleared only after both values are stored. A null text still clears it, so a width of 0
        // is then returned for any text until the cache is dirtied again.
        this.textSizeDirty = false;
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * The cache is not keyed on text. Different text returns the old width until
     * setTextSizeDirty(true) or a callback marks it dirty.
     */
    public float getTextWidth(String text) {
        if (!this.textSizeDirty) {
            return this.textWidth;
        }
        refreshTextDimens(text);
        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        // Compared by identity, so an equal but separate TextAppearance instance is still applied
        // and notified.
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate delegate = this.delegate.get();
                if (delegate != null) {
                    // Set between the two updates so updateDrawState() runs with the delegate's
                    // current drawable state.
                    this.textPaint.drawableState = delegate.getState();
                }
                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                // Only a non-null appearance dirties the cache. Clearing to null leaves the paint
                // and the cached width as they were.
                this.textSizeDirty = true;
            }
            // Runs even when the appearance is cleared to null, so the delegate always hears of a
            // change. Passing the same instance again does nothing.
            TextDrawableDelegate delegate2 = this.delegate.get();
            if (delegate2 != null) {
                delegate2.onTextSizeChange();
                delegate2.onStateChange(delegate2.getState());
            }
        }
    }

    public void setTextSizeDirty(boolean dirty) {
        this.textSizeDirty = dirty;
    }

    public void updateTextPaintDrawState(Context context) {
        // Requires setTextAppearance() to have stored a non-null appearance first.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }

    /**
     * Only stores the delegate. The paint keeps TextPaint's defaults plus anti-aliasing until
     * setTextAppearance() is called.
     */
    public TextDrawableHelper(TextDrawableDelegate delegate) {
        setDelegate(delegate);
    }
}
