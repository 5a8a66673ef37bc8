/* Stand-in for Material Components' text appearance font callback: only what i_2 calls. */
package p5;

import android.graphics.Typeface;

public abstract class f_2 {
    /** The font could not be had, for this reason. */
    public abstract void a(int reason);

    /** The font came; synchronous when it was at hand at once. */
    public abstract void b(Typeface typeface, boolean synchronous);
}
