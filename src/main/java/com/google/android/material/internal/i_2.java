package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

/**
 * Measures text with one shared TextPaint. It caches the width (c) and the ascent (d) until e
 * marks them dirty, and tells the delegate whenever the cached values go stale.
 */
public class i_2 {
    private float d;
    private p5.d_2 g;

    public interface b_2 {
        void a();

        boolean onStateChange(int[] state);

        int[] getState();
    }

    private final TextPaint a = new TextPaint(1);
    private float c;
    private boolean e = true;
    /**
     * Held weakly so this helper never keeps its delegate alive. Every use checks for null.
     */
    private WeakReference f = new WeakReference(null);

    private final p5.f_2 b = new p5.f_2() {
        @Override
        public void a(int reason) {
            i_2.this.e = true;
            b_2 delegate = (b_2) i_2.this.f.get();
            if (delegate != null) {
                delegate.a();
            }
        }

        @Override
        public void b(Typeface typeface, boolean synchronous) {
            // Synchronous results are skipped because j() already marks the cache dirty and
            // notifies the delegate once its own calls return.
            if (synchronous) {
                return;
            }
            i_2.this.e = true;
            b_2 delegate = (b_2) i_2.this.f.get();
            if (delegate != null) {
                delegate.a();
            }
        }
    };

    private float c(String text) {
        if (text == null) {
            return 0.0f;
        }
        // The ascent is negative in font metrics, so its magnitude is stored. The text content
        // does not affect it, only null does.
        return Math.abs(a.getFontMetrics().ascent);
    }

    private float d(CharSequence text) {
        return text == null ? 0.0f : a.measureText(text, 0, text.length());
    }

    private void h(String text) {
        this.c = d(text);
        this.d = c(text);
        this.e = false;
    }

    public p5.d_2 e() {
        return this.g;
    }

    public TextPaint f() {
        return this.a;
    }

    /**
     * The cache is not keyed on text. Different text returns the old width until k(true) or a
     * callback marks it dirty.
     */
    public float g(String text) {
        if (!this.e) {
            return this.c;
        }
        h(text);
        return this.c;
    }

    public void i(b_2 delegate) {
        this.f = new WeakReference(delegate);
    }

    public void j(p5.d_2 textAppearance, Context context) {
        if (this.g != textAppearance) {
            this.g = textAppearance;
            if (textAppearance != null) {
                textAppearance.o(context, this.a, this.b);
                b_2 delegate = (b_2) this.f.get();
                if (delegate != null) {
                    // Set between o() and n() so n() runs with the delegate's current drawable
                    // state.
                    this.a.drawableState = delegate.getState();
                }
                textAppearance.n(context, this.a, this.b);
                this.e = true;
            }
            // Runs even when the appearance is cleared to null, so the delegate always hears of a
            // change. Passing the same instance again does nothing.
            b_2 delegate2 = (b_2) this.f.get();
            if (delegate2 != null) {
                delegate2.a();
                delegate2.onStateChange(delegate2.getState());
            }
        }
    }

    public void k(boolean dirty) {
        this.e = dirty;
    }

    public void l(Context context) {
        // Requires j() to have stored a non-null appearance first.
        this.g.n(context, this.a, this.b);
    }

    public i_2(b_2 delegate) {
        i(delegate);
    }
}
