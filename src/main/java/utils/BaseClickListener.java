/*
 * onClick only forwards the same view to onClicked, adding no state or checks.
 */
package utils;

import android.view.View;

/**
 * A click listener whose subclasses handle the click in onClicked.
 */
public abstract class BaseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
