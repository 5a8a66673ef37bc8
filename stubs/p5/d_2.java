/* Stand-in for Material Components' text appearance: only what i_2 calls. */
package p5;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextPaint;

/** A text size, a typeface and a text colour that can be applied to a paint. */
public class d_2 {
    private final float textSize;
    private final Typeface typeface;
    private final ColorStateList textColor;

    public d_2(float textSize, Typeface typeface, ColorStateList textColor) {
        this.textSize = textSize;
        this.typeface = typeface;
        this.textColor = textColor;
    }

    /** Applies the size and the typeface, and tells the callback that the font came at once. */
    public void o(Context context, TextPaint paint, f_2 callback) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        callback.b(typeface, true);
    }

    /** As o(), plus the colour for the paint's drawable state. */
    public void n(Context context, TextPaint paint, f_2 callback) {
        o(context, paint, callback);
        paint.setColor(textColor.getColorForState(paint.drawableState, textColor.getDefaultColor()));
    }
}
