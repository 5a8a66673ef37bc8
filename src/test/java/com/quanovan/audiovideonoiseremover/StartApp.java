/*
 * Prints the screen reached along the launcher path: Host.launch brings up MainActivity, then
 * print walks its decor view depth-first and writes every visible TextView that has text. A view
 * that isn't VISIBLE stops the walk for its whole subtree.
 */
package com.quanovan.audiovideonoiseremover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host: launches it from the launcher activity, lets the
 * splash time pass and prints the screen reached with its visible texts. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity main = Host.launch();
        System.out.println("Reached " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone parent hides its children, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
