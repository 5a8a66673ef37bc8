/*
 * Both public entry points build the same themed dialog from the caller's layout and wire its two
 * buttons by id. They differ only in the exit flag.
 */
package com.quanovan.audiovideonoiseremover.RatingLib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

/**
 * The rate dialog: rate opens this app's store page, later closes it. In the exit variant later
 * also finishes the activity, so back leaves the app. The tag is not read.
 */
public class RateUsDialog {
    public static void showRateDialog(Activity activity, int layoutId, int themeId, int laterId, int rateId, String tag) {
        show(activity, layoutId, themeId, laterId, rateId, false);
    }

    public static void showExitRateDialog(Activity activity, int layoutId, int themeId, int laterId, int rateId, String tag) {
        show(activity, layoutId, themeId, laterId, rateId, true);
    }

    private static void show(Activity activity, int layoutId, int themeId, int laterId, int rateId, boolean exit) {
        Dialog dialog = new Dialog(activity, themeId);
        dialog.setContentView(layoutId);
        // Both ids must name views in layoutId, or findViewById returns null here.
        dialog.findViewById(rateId).setOnClickListener(view -> {
            dialog.dismiss();
            // The dialog is dismissed before leaving. The page is a plain http store URL built
            // from the running package name, for example ending in
            // id=com.quanovan.audiovideonoiseremover in this app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        });
        dialog.findViewById(laterId).setOnClickListener(view -> {
            dialog.dismiss();
            if (exit) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
