/* Stand-in for Material Components' TextAppearanceFontCallback: only what TextDrawableHelper calls. */
package com.google.android.material.resources;

import android.graphics.Typeface;

public abstract class TextAppearanceFontCallback {
    /** The font could not be had, for this reason. */
    public abstract void onFontRetrievalFailed(int reason);

    /** The font came; synchronous when it was at hand at once. */
    public abstract void onFontRetrieved(Typeface typeface, boolean synchronous);
}
