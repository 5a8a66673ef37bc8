/*
 * Home screen that launches the app's tools and its two denoise flows. Each tool button asks
 * PermissionHelper for RECORD_AUDIO, plus POST_NOTIFICATIONS on API 33 and up. The permission
 * callback then opens a picker or screen, or falls back to requestPermissionWithRationale. Picker
 * results return through onActivityResult by request code: 101 runs an in-place audio denoise
 * task, 102 hands the video to DenoiseTask, and 103 and 104 copy the file and open the converter
 * or cutter. Static fields such as selectedFilePath and outputPath carry paths to other screens. A
 * native ad loads in onCreate and an interstitial on each onResume.
 */
package com.quanovan.audiovideonoiseremover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quanovan.audiovideonoiseremover.RatingLib.RateUsDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

import utils.AudioEngine;
import utils.PermissionHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Static path of the local copy of the most recently picked file. The converter and cutter
     * results and both denoise tasks overwrite it.
     */
    public static String selectedFilePath;

    /**
     * Path of the denoised result. Both denoise tasks set it to null before starting and then
     * treat an existing file at this path as success.
     */
    public static String outputPath;
    /**
     * Together with lastClickTime this drops repeated taps on the remove-noise button; see
     * onRemoveNoiseClicked.
     */
    private boolean clickPending = false;
    private long lastClickTime = 0;

    ImageView menuButton, removeNoiseButton, audioRecorderButton, audioConverterButton, audioCutterButton, myWorkButton;
    /**
     * Created by whichever denoise task is running. That task's OK button and its failure branches
     * dismiss it.
     */
    Dialog loadingDialog;
    PopupWindow popupWindow;
    public static boolean unusedFlag;
    File mediaDir;
    /**
     * Written by the denoise tasks to name their output and temporary files.
     */
    String timestamp;
    private InterstitialAd interstitialAd;
    /**
     * Boxed and static. It is set to true by DenoiseTask and to false by the audio task, just
     * before RemoveNoiseActivity opens.
     */
    public static Boolean openRemoveNoiseFlag;
    /**
     * Set to true just before any file picker is launched from this screen.
     */
    public static boolean isPickerOpened;
    /**
     * Refers to the checkbox of the most recently built info dialog. The OK handlers read it to
     * store the skip preference.
     */
    public CheckBox skipCheckBox;

    /**
     * On API 33+, opens an audio picker for the cutter under request code 104 once both
     * permissions are granted. Samsung devices go straight to GET_CONTENT. Other devices try PICK
     * and fall back to GET_CONTENT if starting it throws. On denial, only the first denied
     * permission is passed to requestPermissionWithRationale, with notifications checked before
     * audio.
     */
    private void onCutterPermissionResult33(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (allGranted) {
            isPickerOpened = true;
            if (Build.MANUFACTURER.contains("samsung")) {
                Intent intent1 = new Intent();
                intent1.setType("audio/*");
                intent1.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent1, 104);
                return;
            }
            Intent intent2 = new Intent();
            intent2.setType("audio/*");
            intent2.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent2, 104);
                return;
            } catch (Exception unused) {
                intent2 = new Intent();
                intent2.setType("audio/*");
                intent2.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent2, 104);
                return;
            }
        }
        if (deniedPermissions.contains("android.permission.POST_NOTIFICATIONS")) {
            requestPermissionWithRationale("android.permission.POST_NOTIFICATIONS");
            return;
        }
        if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
            requestPermissionWithRationale("android.permission.RECORD_AUDIO");
            return;
        }
    }

    /**
     * Pre-33 counterpart: only RECORD_AUDIO was requested, so it is the only permission checked on
     * denial. The picker logic and request code 104 are the same.
     */
    private void onCutterPermissionResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (!allGranted) {
            if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
                requestPermissionWithRationale("android.permission.RECORD_AUDIO");
                return;
            }
            return;
        }
        isPickerOpened = true;
        if (Build.MANUFACTURER.contains("samsung")) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent, 104);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setType("audio/*");
        intent2.setAction("android.intent.action.PICK");
        try {
            startActivityForResult(intent2, 104);
        } catch (Exception e) {
            Intent intent3 = new Intent();
            intent3.setType("audio/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 104);
        }
    }


    private void onPrivacyClicked(View v) {
        popupWindow.dismiss();
        startActivity(new Intent(MainActivity.this, PolicyActivity.class));
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions request
     * RECORD_AUDIO alone and get a callback that checks only that.
     */
    private void onAudioCutterClicked(View v) {
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.request(this, new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            onCutterPermissionResult33(allGranted, requestCode, grantedPermissions, deniedPermissions));
        } else {
            PermissionHelper.request(this, new String[]{"android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            onCutterPermissionResult(allGranted, requestCode, grantedPermissions, deniedPermissions));
        }
    }


    /**
     * With both permissions granted, the two static selectors on MyWorkActivity are set to 1
     * before the activity starts, so the new screen sees them. On denial, notifications are
     * checked before audio.
     */
    private void onMyWorkPermissionResult33(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (allGranted) {
            MyWorkActivity.selectedMode = 1;
            MyWorkActivity.defaultMediaType = 1;
            startActivity(new Intent(MainActivity.this, MyWorkActivity.class));
            return;
        }
        if (deniedPermissions.contains("android.permission.POST_NOTIFICATIONS")) {
            requestPermissionWithRationale("android.permission.POST_NOTIFICATIONS");
            return;
        }
        if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
            requestPermissionWithRationale("android.permission.RECORD_AUDIO");
            return;
        }
    }

    /**
     * Pre-33 version of the My Work result: it does the same static setup and start, and on denial
     * checks only RECORD_AUDIO.
     */
    private void onMyWorkPermissionResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (!allGranted) {
            if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
                requestPermissionWithRationale("android.permission.RECORD_AUDIO");
                return;
            }
            return;
        }
        MyWorkActivity.selectedMode = 1;
        MyWorkActivity.defaultMediaType = 1;
        startActivity(new Intent(MainActivity.this, MyWorkActivity.class));
    }

    /**
     * Splits on API level like the other tool buttons, so each version gets a callback matching
     * the permissions it asked for.
     */
    private void onMyWorkClicked(View v) {
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.request(this, new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            onMyWorkPermissionResult33(allGranted, requestCode, grantedPermissions, deniedPermissions));
        } else {
            PermissionHelper.request(this, new String[]{"android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            onMyWorkPermissionResult(allGranted, requestCode, grantedPermissions, deniedPermissions));
        }
    }

    /**
     * Builds a new overflow popup on every tap and stores it in popupWindow, which the share, rate
     * and privacy handlers dismiss. The background drawable together with setOutsideTouchable lets
     * a tap outside close it. The popup wraps its content, and it opens 20 px
     * below the anchor.
     */
    private void showPopupMenu(View v) {
        this.popupWindow = new PopupWindow(MainActivity.this);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View inflate = getLayoutInflater().inflate(R.layout.privacy_pop_window, null);
        this.popupWindow.setContentView(inflate);
        LinearLayout shareLayout = inflate.findViewById(R.id.shareapp);
        LinearLayout rateusLayout = inflate.findViewById(R.id.rateapp);
        LinearLayout privacyLayout = inflate.findViewById(R.id.privacy);
        shareLayout.setOnClickListener(view -> MainActivity.this.shareApp(view));
        rateusLayout.setOnClickListener(view -> MainActivity.this.onRateClicked(view));
        privacyLayout.setOnClickListener(view -> MainActivity.this.onPrivacyClicked(view));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.showAsDropDown(v, 0, 20);
    }

    /**
     * Close button of the select dialog that follows the info dialog's OK; it only dismisses.
     */
    private static void dismissSelectDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Audio picker for the select dialog opened from onInfoOkClicked. The dialog is dismissed
     * first, and the result comes back as request code 101, the in-place audio denoise.
     */
    private void pickAudioFromSelectDialog(Dialog dialog, View v) {
        dialog.dismiss();
        if (Build.MANUFACTURER.contains("samsung")) {
            MainActivity.isPickerOpened = true;
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent, 101);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setType("audio/*");
        intent2.setAction("android.intent.action.PICK");
        MainActivity.isPickerOpened = true;
        try {
            startActivityForResult(intent2, 101);
        } catch (Exception e) {
            Intent intent3 = new Intent();
            intent3.setType("audio/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 101);
        }

    }

    /**
     * Videos always try PICK first, even on Samsung, and fall back to GET_CONTENT if PICK fails to
     * start. Results return as 102 and go to DenoiseTask.
     */
    private void pickVideoFromSelectDialog(Dialog dialog, View v) {
        dialog.dismiss();
        MainActivity.isPickerOpened = true;
        Intent intent2 = new Intent();
        intent2.setType("video/*");
        intent2.setAction("android.intent.action.PICK");
        try {
            startActivityForResult(intent2, 102);
        } catch (Exception unused) {
            Intent intent3 = new Intent();
            intent3.setType("video/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 102);
        }
    }

    /**
     * Stores the checkbox state as the string "checked" or "NOT checked" under skipMessage in
     * MyPrefsFile1. The permission callbacks compare against "checked", so only that exact value
     * skips the info dialog next time. commit writes synchronously, and its boolean result is not
     * checked.
     */
    private void onInfoOkClicked(Dialog dialog, View v) {
        String checkMessage;
        if (this.skipCheckBox.isChecked()) {
            checkMessage = "checked";
        } else {
            checkMessage = "NOT checked";
        }
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("skipMessage", checkMessage);
        editor.commit();
        dialog.dismiss();
        // The info dialog is replaced by a source-selection dialog. Its audio and video buttons
        // lead to request codes 101 and 102.
        final Dialog dialog1 = new Dialog(this);
        // The feature must be requested before setContentView.
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        Window window = dialog1.getWindow();
        Objects.requireNonNull(window);
        window.setDimAmount(0.98f);
        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog1.setContentView(R.layout.selectfrom_dialog);
        ImageView audiobutton = dialog1.findViewById(R.id.audiobtn);
        ImageView videobutton = dialog1.findViewById(R.id.videobtn);
        ImageView closebutton2 = dialog1.findViewById(R.id.closed);

        closebutton2.setOnClickListener(view -> MainActivity.dismissSelectDialog(dialog1, view));
        audiobutton.setOnClickListener(aud -> MainActivity.this.pickAudioFromSelectDialog(dialog1, aud));
        videobutton.setOnClickListener(vid -> MainActivity.this.pickVideoFromSelectDialog(dialog1, vid));
        dialog1.show();
    }


    private static void dismissSelectDialogFromInfo(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Runs when a native ad arrives. If the activity is being destroyed, finishing or recreated,
     * the new ad is destroyed instead of shown. Otherwise the previously held ad is destroyed
     * before being replaced, so at most one is held, and the placeholder is emptied before the new
     * ad view goes in.
     */
    private void setNativeAd(NativeAd nativeAd2) {
        if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
            this.nativeAd = nativeAd2;
            ViewGroup viewGrp = findViewById(R.id.fl_adplaceholder);
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateNativeAdView(nativeAd2, adView);
            viewGrp.removeAllViews();
            viewGrp.addView(adView);
            return;
        }
        nativeAd2.destroy();
    }

    /**
     * Every asset view is registered first, and the ad is bound last with setNativeAd. Missing
     * optional assets are set to INVISIBLE so the layout keeps their space; the icon is the
     * exception and becomes GONE. requireNonNull fails fast if ad_unified lacks one of these
     * ids.
     */
    private void populateNativeAdView(NativeAd nativeAd2, NativeAdView adView) {
        NativeAdView nativeAdView = adView;
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        View headlineView = nativeAdView.getHeadlineView();
        Objects.requireNonNull(headlineView);
        ((TextView) headlineView).setText(nativeAd2.getHeadline());
        MediaView mediaView = nativeAdView.getMediaView();
        Objects.requireNonNull(mediaView);
        mediaView.setMediaContent(nativeAd2.getMediaContent());
        if (nativeAd2.getBody() == null) {
            View bodyView = nativeAdView.getBodyView();
            Objects.requireNonNull(bodyView);
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            View bodyView2 = nativeAdView.getBodyView();
            Objects.requireNonNull(bodyView2);
            bodyView2.setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd2.getBody());
        }
        if (nativeAd2.getCallToAction() == null) {
            View callToActionView = nativeAdView.getCallToActionView();
            Objects.requireNonNull(callToActionView);
            callToActionView.setVisibility(View.INVISIBLE);
        } else {
            View callToActionView2 = nativeAdView.getCallToActionView();
            Objects.requireNonNull(callToActionView2);
            callToActionView2.setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd2.getCallToAction());
        }
        if (nativeAd2.getIcon() == null) {
            View iconView = nativeAdView.getIconView();
            Objects.requireNonNull(iconView);
            iconView.setVisibility(View.GONE);
        } else {
            View iconView2 = nativeAdView.getIconView();
            Objects.requireNonNull(iconView2);
            ((ImageView) iconView2).setImageDrawable(nativeAd2.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd2.getPrice() == null) {
            View priceView = nativeAdView.getPriceView();
            Objects.requireNonNull(priceView);
            priceView.setVisibility(View.INVISIBLE);
        } else {
            View priceView2 = nativeAdView.getPriceView();
            Objects.requireNonNull(priceView2);
            priceView2.setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getPriceView()).setText(nativeAd2.getPrice());
        }
        if (nativeAd2.getStore() == null) {
            View storeView = nativeAdView.getStoreView();
            Objects.requireNonNull(storeView);
            storeView.setVisibility(View.INVISIBLE);
        } else {
            View storeView2 = nativeAdView.getStoreView();
            Objects.requireNonNull(storeView2);
            storeView2.setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getStoreView()).setText(nativeAd2.getStore());
        }
        if (nativeAd2.getStarRating() == null) {
            View starRatingView = nativeAdView.getStarRatingView();
            Objects.requireNonNull(starRatingView);
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            View starRatingView2 = nativeAdView.getStarRatingView();
            Objects.requireNonNull(starRatingView2);
            ((RatingBar) starRatingView2).setRating(nativeAd2.getStarRating().floatValue());
            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd2.getAdvertiser() == null) {
            View advertiserView2 = nativeAdView.getAdvertiserView();
            Objects.requireNonNull(advertiserView2);
            advertiserView2.setVisibility(View.INVISIBLE);
        } else {
            View advertiserView = nativeAdView.getAdvertiserView();
            Objects.requireNonNull(advertiserView);
            ((TextView) advertiserView).setText(nativeAd2.getAdvertiser());
            nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        nativeAdView.setNativeAd(nativeAd2);
    }

    /**
     * The ad unit id comes from string resources, and video creatives start muted. Each loaded ad
     * is passed to setNativeAd. A load failure builds a message string but discards it, so nothing
     * is shown.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(MainActivity.this, getString(R.string.pbe_native_id));
        builder.forNativeAd(nativeAd -> MainActivity.this.setNativeAd(nativeAd));
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Static setter used by the interstitial callbacks. They pass the loaded ad, or null when
     * loading fails or once the ad has been shown.
     */
    static void setInterstitialAd(MainActivity mainActivity, InterstitialAd interstitialAd2) {
        mainActivity.interstitialAd = interstitialAd2;
    }

    /**
     * Delegates to copyUriToFilesDir, so callers get the path of a private copy rather than of the
     * original content.
     */
    static String getPathFromUri(Uri uri, Context context) {
        return copyUriToFilesDir(uri, context);
    }

    /**
     * Copies the content behind sourceUri into the files directory under its display name and
     * returns the copy's path. A null cursor throws NullPointerException to the caller, because
     * that check sits outside the try. Any exception inside the try is swallowed and the
     * destination path is returned anyway, so the file at that path may be missing or partial.
     */
    private static String copyUriToFilesDir(Uri sourceUri, Context context) {
        Cursor cursor = context.getContentResolver().query(sourceUri, null, null, null, null);
        Objects.requireNonNull(cursor);
        int nameIndex = cursor.getColumnIndex("_display_name");
        cursor.moveToFirst();
        // getName keeps only the last path segment of the display name, so a name like a/b.mp3
        // becomes b.mp3. A file already in the files directory with that name is overwritten.
        String fileName = new File(cursor.getString(nameIndex)).getName();
        cursor.close();
        File destination = new File(context.getFilesDir(), fileName);
        try {
            File parentDir = destination.getCanonicalFile().getParentFile();
            // The canonical parent must equal the canonical files directory. A display name like
            // ".." resolves above it and is rejected through the IOException, which the catch
            // below turns into a plain path return.
            if (parentDir == null || !parentDir.equals(context.getFilesDir().getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);
            FileOutputStream outputStream = new FileOutputStream(destination);
            Objects.requireNonNull(inputStream);
            // available() is only a hint. The buffer is capped at 1048576 bytes, so a stream
            // reporting 3000000 bytes is still read in 1048576-byte chunks.
            int bufferSize = Math.min(inputStream.available(), 1048576);
            // available() may report 0 for content streams, which would make read() return 0 forever
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                // read returns -1 only at end of stream; then both streams are closed and the
                // copy's path is returned.
                if (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                } else {
                    inputStream.close();
                    outputStream.close();
                    return destination.getPath();
                }
            }
        } catch (Exception e) {
            return destination.getPath();
        }
    }

    /**
     * Opens this app's system settings page in a new task. Request code 103
     * is also the converter picker's code, and onActivityResult acts on 103 only when the result
     * is RESULT_OK.
     */
    private void openAppSettings(DialogInterface dialogInterface, int i) {
        Uri fromParts = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(fromParts);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 103);
    }

    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * Sends a plain-text message through a chooser. The message holds the app name and a store
     * link built from the package name. The overflow popup is closed afterwards.
     */
    private void shareApp(View v) {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareMessage = "Effortlessly remove noise from audio/video , record audio, cut audio , and convert audio formats. Using " + getResources().getString(R.string.app_name) + " app. click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
        popupWindow.dismiss();
    }

    /**
     * Same audio picking as pickAudioFromSelectDialog, used by the source-selection dialog that
     * opens directly when the info dialog is skipped on API 33+.
     */
    private void pickAudioFromInfoSelect(Dialog dialog, View view) {
        dialog.dismiss();
        if (Build.MANUFACTURER.contains("samsung")) {
            isPickerOpened = true;
            Intent intent1 = new Intent();
            intent1.setType("audio/*");
            intent1.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent1, 101);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setType("audio/*");
        intent2.setAction("android.intent.action.PICK");
        isPickerOpened = true;
        try {
            startActivityForResult(intent2, 101);
        } catch (Exception e) {
            Intent intent3 = new Intent();
            intent3.setType("audio/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 101);
        }
    }

    /**
     * Video counterpart for the directly shown selection dialog: PICK first, then GET_CONTENT,
     * under request code 102.
     */
    private void pickVideoFromInfoSelect(Dialog dialog, View view) {
        dialog.dismiss();
        isPickerOpened = true;

        Intent intent2 = new Intent();
        intent2.setType("video/*");
        intent2.setAction("android.intent.action.PICK");
        try {
            startActivityForResult(intent2, 102);
        } catch (Exception unused) {
            Intent intent3 = new Intent();
            intent3.setType("video/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 102);
        }
    }

    /**
     * Remove-noise entry on API 33+. With both permissions granted, it builds the info dialog,
     * whose OK stores the skip choice and opens the source selection. If skipMessage holds
     * "checked", a source-selection dialog is shown at once and the info dialog never appears. It
     * is still built, and skipCheckBox points at its checkbox. The default "NOT checked" means a
     * first run always sees the info dialog.
     */
    private void onInfoPermissionResult33(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (allGranted) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window win2 = dialog.getWindow();
            Objects.requireNonNull(win2);
            win2.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0.98f);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.info_dialog);
            SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
            String skipMessage = sharedPref.getString("skipMessage", "NOT checked");
            this.skipCheckBox = dialog.findViewById(R.id.skip);
            dialog.findViewById(R.id.okbtn).setOnClickListener(ok -> {
                MainActivity.this.onInfoOkClicked(dialog, ok);
            });
            if (skipMessage.equals("checked")) {
                Dialog selectDialog = new Dialog(this);
                selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window win = selectDialog.getWindow();
                Objects.requireNonNull(win);
                win.setBackgroundDrawableResource(android.R.color.transparent);
                selectDialog.setCancelable(false);
                selectDialog.getWindow().setDimAmount(0.98f);
                selectDialog.setContentView(R.layout.selectfrom_dialog);
                ImageView audioButton2 = selectDialog.findViewById(R.id.audiobtn);
                ImageView videoButton2 = selectDialog.findViewById(R.id.videobtn);
                selectDialog.findViewById(R.id.closed).setOnClickListener(view -> {
                    MainActivity.dismissSelectDialogFromInfo(selectDialog, view);
                });
                audioButton2.setOnClickListener(aud -> MainActivity.this.pickAudioFromInfoSelect(selectDialog, aud));
                videoButton2.setOnClickListener(vid -> MainActivity.this.pickVideoFromInfoSelect(selectDialog, vid));
                // the info dialog is skipped; only the source selection is shown
                selectDialog.show();
                return;
            }
            dialog.show();
            return;
        }

        if (deniedPermissions.contains("android.permission.POST_NOTIFICATIONS")) {
            requestPermissionWithRationale("android.permission.POST_NOTIFICATIONS");
            return;
        }
        if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
            requestPermissionWithRationale("android.permission.RECORD_AUDIO");
            return;
        }
    }

    private static void dismissSelectDialogAfterSkip(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Audio picker for the select dialog opened from onSecondInfoOkClicked. It repeats the Samsung
     * and PICK-fallback logic with request code 101.
     */
    private void pickAudioFromSecondSelect(Dialog dialog, View view) {
        dialog.dismiss();
        if (Build.MANUFACTURER.contains("samsung")) {
            isPickerOpened = true;
            Intent intent1 = new Intent();
            intent1.setType("audio/*");
            intent1.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent1, 101);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setType("audio/*");
        intent2.setAction("android.intent.action.PICK");
        isPickerOpened = true;
        try {
            startActivityForResult(intent2, 101);
        } catch (Exception e) {
            Intent intent3 = new Intent();
            intent3.setType("audio/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 101);
        }
    }

    /**
     * Both manufacturer branches do the same thing: PICK, with a GET_CONTENT fallback, under
     * request code 102.
     */
    private void pickVideoFromSecondSelect(Dialog dialog, View view) {
        dialog.dismiss();
        if (Build.MANUFACTURER.contains("samsung")) {
            isPickerOpened = true;

            Intent intent2 = new Intent();
            intent2.setType("video/*");
            intent2.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent2, 102);
            } catch (Exception unused) {
                Intent intent3 = new Intent();
                intent3.setType("video/*");
                intent3.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent3, 102);
            }
        } else {
            isPickerOpened = true;

            Intent intent22 = new Intent();
            intent22.setType("video/*");
            intent22.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent22, 102);
            } catch (Exception unused32) {
                Intent intent32 = new Intent();
                intent32.setType("video/*");
                intent32.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent32, 102);
            }
        }
    }

    /**
     * Pre-33 counterpart of onInfoOkClicked. It stores the same skipMessage preference and opens
     * the same selection layout, wired to the second-select handlers.
     */
    private void onSecondInfoOkClicked(Dialog dialog, View view) {
        String checkstatus;
        if (this.skipCheckBox.isChecked()) {
            checkstatus = "checked";
        } else {
            checkstatus = "NOT checked";
        }
        SharedPreferences sharedpreferences = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
        SharedPreferences.Editor edit2 = sharedpreferences.edit();
        edit2.putString("skipMessage", checkstatus);
        edit2.commit();
        dialog.dismiss();
        final Dialog infodialog = new Dialog(this);
        infodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infodialog.setCancelable(false);
        Window win = infodialog.getWindow();
        Objects.requireNonNull(win);
        win.setDimAmount(0.98f);
        infodialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        infodialog.setContentView(R.layout.selectfrom_dialog);
        ImageView audioButton = infodialog.findViewById(R.id.audiobtn);
        ImageView videoButton = infodialog.findViewById(R.id.videobtn);
        ImageView closebutton = infodialog.findViewById(R.id.closed);
        closebutton.setOnClickListener(aud -> MainActivity.dismissSelectDialogAfterSkip(infodialog, aud));
        audioButton.setOnClickListener(aud -> MainActivity.this.pickAudioFromSecondSelect(infodialog, aud));

        videoButton.setOnClickListener(vid -> MainActivity.this.pickVideoFromSecondSelect(infodialog, vid));
        infodialog.show();
    }

    private static void dismissSelectDialogAfterCheck(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Third-select handlers serve the selection dialog that the pre-33 path shows when the info
     * dialog is skipped. They use the same request codes 101 and 102.
     */
    private void pickAudioFromThirdSelect(Dialog dialog, View view) {
        dialog.dismiss();
        if (Build.MANUFACTURER.contains("samsung")) {
            isPickerOpened = true;
            Intent intent1 = new Intent();
            intent1.setType("audio/*");
            intent1.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent1, 101);
            return;
        }
        Intent intent2 = new Intent();
        intent2.setType("audio/*");
        intent2.setAction("android.intent.action.PICK");
        isPickerOpened = true;
        try {
            startActivityForResult(intent2, 101);
        } catch (Exception e) {
            Intent intent3 = new Intent();
            intent3.setType("audio/*");
            intent3.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(intent3, 101);
        }

    }

    private void pickVideoFromThirdSelect(Dialog dialog, View view) {
        dialog.dismiss();
        if (Build.MANUFACTURER.contains("samsung")) {
            isPickerOpened = true;

            Intent intent2 = new Intent();
            intent2.setType("video/*");
            intent2.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent2, 102);
            } catch (Exception unused) {
                Intent intent3 = new Intent();
                intent3.setType("video/*");
                intent3.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent3, 102);
            }
        } else {
            isPickerOpened = true;

            Intent intent22 = new Intent();
            intent22.setType("video/*");
            intent22.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent22, 102);
            } catch (Exception unused32) {
                Intent intent32 = new Intent();
                intent32.setType("video/*");
                intent32.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent32, 102);
            }
        }

    }

    /**
     * Closes the popup before showing the rate dialog built from the dialog_rate layout with its
     * later and rate button ids.
     */
    private void onRateClicked(View v) {
        this.popupWindow.dismiss();
        RateUsDialog.showRateDialog(MainActivity.this, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
    }

    /**
     * Pre-33 remove-noise entry, where only RECORD_AUDIO was requested. It uses the same skip
     * logic as onInfoPermissionResult33: a stored "checked" shows the source selection at once,
     * otherwise the info dialog.
     */
    private void onInfoPermissionResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (!allGranted) {
            if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
                requestPermissionWithRationale("android.permission.RECORD_AUDIO");
                return;
            }
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win3 = dialog.getWindow();
        Objects.requireNonNull(win3);
        win3.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.98f);
        dialog.setContentView(R.layout.info_dialog);
        SharedPreferences sharedPref = getSharedPreferences("MyPrefsFile1", MODE_PRIVATE);
        String skipMessage = sharedPref.getString("skipMessage", "NOT checked");
        this.skipCheckBox = dialog.findViewById(R.id.skip);
        dialog.findViewById(R.id.okbtn).setOnClickListener(ok -> {
            MainActivity.this.onSecondInfoOkClicked(dialog, ok);
        });

        if (skipMessage.equals("checked")) {
            Dialog infodialog2 = new Dialog(this);
            infodialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window win3_2 = infodialog2.getWindow();
            Objects.requireNonNull(win3_2);
            win3_2.setBackgroundDrawableResource(android.R.color.transparent);
            infodialog2.setCancelable(false);
            infodialog2.getWindow().setDimAmount(0.98f);
            infodialog2.setContentView(R.layout.selectfrom_dialog);
            ImageView audioButton2 = infodialog2.findViewById(R.id.audiobtn);
            ImageView videoButton2 = infodialog2.findViewById(R.id.videobtn);
            ImageView closebutton2 = infodialog2.findViewById(R.id.closed);
            closebutton2.setOnClickListener(aud -> MainActivity.dismissSelectDialogAfterCheck(infodialog2, aud));
            audioButton2.setOnClickListener(aud -> MainActivity.this.pickAudioFromThirdSelect(infodialog2, aud));

            videoButton2.setOnClickListener(vid -> {
                MainActivity.this.pickVideoFromThirdSelect(infodialog2, vid);
            });
            // the info dialog is skipped; only the source selection is shown
            infodialog2.show();
            return;
        }
        dialog.show();

    }

    private void onRemoveNoiseClicked(View v) {
        // A tap is dropped only if it comes within 1000 ms of the last accepted tap and
        // clickPending is set. Example: after an accepted tap at 5000 ms, a tap at 5600 ms gives
        // 600 < 1000 and is ignored, while one at 6200 ms passes. clickPending is only ever set to
        // true in this class.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000 && this.clickPending) {
            return;
        }
        // lastClickTime moves only on accepted taps, so a burst of ignored taps does not extend
        // the window.
        this.lastClickTime = SystemClock.elapsedRealtime();
        this.clickPending = true;
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.request(this, new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            MainActivity.this.onInfoPermissionResult33(allGranted, requestCode, grantedPermissions, deniedPermissions));
            return;
        }
        PermissionHelper.request(this, new String[]{"android.permission.RECORD_AUDIO"},
                (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                        MainActivity.this.onInfoPermissionResult(allGranted, requestCode, grantedPermissions, deniedPermissions));

    }

    /**
     * Opens the recorder only when both permissions are granted. Otherwise notifications are
     * handled before audio, and any other denial does nothing.
     */
    private void onRecorderPermissionResult33(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (!allGranted) {
            if (deniedPermissions.contains("android.permission.POST_NOTIFICATIONS")) {
                requestPermissionWithRationale("android.permission.POST_NOTIFICATIONS");
                return;
            }
            if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
                requestPermissionWithRationale("android.permission.RECORD_AUDIO");
                return;
            }
            return;
        }
        startActivity(new Intent(this, AudioRecorderActivity.class));
    }

    /**
     * Pre-33 recorder result: RECORD_AUDIO alone decides whether the recorder opens.
     */
    private void onRecorderPermissionResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (allGranted) {
            startActivity(new Intent(this, AudioRecorderActivity.class));
            return;
        } else if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
            requestPermissionWithRationale("android.permission.RECORD_AUDIO");
            return;
        } else {
            return;
        }

    }

    private void onRecorderClicked(View v) {

        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.request(this, new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            MainActivity.this.onRecorderPermissionResult33(allGranted, requestCode, grantedPermissions, deniedPermissions));
            return;
        } else {
            PermissionHelper.request(this, new String[]{"android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            MainActivity.this.onRecorderPermissionResult(allGranted, requestCode, grantedPermissions, deniedPermissions));
        }
    }

    /**
     * Converter picker on API 33+. It uses the same Samsung and PICK-fallback logic as the cutter,
     * but with request code 103, which openAppSettings also uses.
     */
    private void onConverterPermissionResult33(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (allGranted) {
            isPickerOpened = true;
            if (Build.MANUFACTURER.contains("samsung")) {
                Intent intent1 = new Intent();
                intent1.setType("audio/*");
                intent1.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent1, 103);
                return;
            }
            Intent intent2 = new Intent();
            intent2.setType("audio/*");
            intent2.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent2, 103);
                return;
            } catch (Exception unused) {
                intent2 = new Intent();
                intent2.setType("audio/*");
                intent2.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent2, 103);
                return;
            }
        }
        if (deniedPermissions.contains("android.permission.POST_NOTIFICATIONS")) {
            requestPermissionWithRationale("android.permission.POST_NOTIFICATIONS");
            return;
        }
        if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
            requestPermissionWithRationale("android.permission.RECORD_AUDIO");
            return;
        }
    }

    /**
     * Pre-33 converter result. On denial only RECORD_AUDIO is checked, and any other outcome does
     * nothing.
     */
    private void onConverterPermissionResult(boolean allGranted, int requestCode, ArrayList grantedPermissions, ArrayList deniedPermissions) {
        if (allGranted) {
            isPickerOpened = true;
            if (Build.MANUFACTURER.contains("samsung")) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent, 103);
                return;
            }
            Intent intent2 = new Intent();
            intent2.setType("audio/*");
            intent2.setAction("android.intent.action.PICK");
            try {
                startActivityForResult(intent2, 103);
            } catch (Exception e) {
                Intent intent3 = new Intent();
                intent3.setType("audio/*");
                intent3.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent3, 103);
            }
        } else if (deniedPermissions.contains("android.permission.RECORD_AUDIO")) {
            requestPermissionWithRationale("android.permission.RECORD_AUDIO");
        }

    }

    private void onConverterClicked(View v) {

        if (Build.VERSION.SDK_INT >= 33) {
            PermissionHelper.request(this, new String[]{"android.permission.POST_NOTIFICATIONS", "android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            MainActivity.this.onConverterPermissionResult33(allGranted, requestCode, grantedPermissions, deniedPermissions));
        } else {
            PermissionHelper.request(this, new String[]{"android.permission.RECORD_AUDIO"},
                    (allGranted, requestCode, grantedPermissions, deniedPermissions) ->
                            MainActivity.this.onConverterPermissionResult(allGranted, requestCode, grantedPermissions, deniedPermissions));
        }
    }

    /**
     * Called on every onResume, so a new load starts each time the screen comes back. A successful
     * load replaces any ad already held, and a failure stores null so that showInterstitialAd
     * skips.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.pbe_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                keepLoadedAd(loadedAd);
            }

            public void keepLoadedAd(InterstitialAd interstitialAd2) {
                MainActivity.setInterstitialAd(MainActivity.this, interstitialAd2);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MainActivity.setInterstitialAd(MainActivity.this, null);
            }
        });
    }

    /**
     * Shows only while a loaded ad is held. The callback registered here clears the field when the ad
     * is shown, and the next onResume loads another.
     */
    void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this);
            this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    MainActivity.setInterstitialAd(MainActivity.this, null);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                }
            });
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true when the user has denied the permission but can
     * still be prompted; then only a toast is shown. After a denial, false generally means the
     * system will not prompt again. In that case a non-cancellable dialog offers the app's
     * settings page, and Later just closes it.
     */
    public void requestPermissionWithRationale(String permission) {
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Please allow the permission", Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog permissionDialog = new AlertDialog.Builder(this, R.style.DimAlertDialog).setMessage("Please allow the permission or you can't use this application").setPositiveButton("Open settings", (dialogInterface, i) -> MainActivity.this.openAppSettings(dialogInterface, i)).setNegativeButton("Later", (dialogInterface, i) -> MainActivity.ignoreDialogClick(dialogInterface, i)).create();
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    private NativeAd nativeAd;

    /**
     * Builds a new SimpleDateFormat in the default locale on every call. The denoise tasks call
     * this from worker threads, and one SimpleDateFormat instance must not be shared across
     * threads.
     */
    public String formatDate(long time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Only RESULT_OK counts: a cancelled picker does nothing. 101 runs the audio denoise task below
     * and 102 runs DenoiseTask. 103 and 104 copy the file and then open the converter or the
     * cutter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent aud_intent) {
        super.onActivityResult(requestCode, resultCode, aud_intent);
        // Each request code is tested in its own if, and a picker result matches at most one of
        // them.
        if (resultCode == RESULT_OK && requestCode == 101) {
            //audio
            (new AsyncTask<Void, Void, Void>() {
                // Audio counterpart of DenoiseTask. A single AudioEngine removeNoise job writes
                // straight from the local copy to the output file, with no extraction or merge.
                // Because of that, the progress label keeps one stage text throughout.
                TextView textloading;
                ImageView okbtn;
                GifImageView gifanim;
                Uri inputUri;

                private void updateProgress(int progress) {
                    this.textloading.setText("Removing Noise.... " + progress + "%");
                }

                private void onProgressStatistics(int totalDuration, Statistics statistics) {
                    // Same conversion as DenoiseTask: elapsed milliseconds over duration in
                    // seconds, times 100, divided by 1000. Example: 45000 ms of a 90 s file gives
                    // 45000 / 90 = 500, then 50000 / 1000 = 50%.
                    int progress = (int) ((Float.parseFloat(String.valueOf(statistics.getTime())) / totalDuration) * 100) / 1000;
                    runOnUiThread(() -> updateProgress(progress >= 100 ? 100 : progress));
                }

                private void ignoreLogMessage(LogMessage msg) {
                }

                private void onOkClicked(View okView) {
                    // Unlike the video path, the flag is set to false here before
                    // RemoveNoiseActivity opens.
                    openRemoveNoiseFlag = false;
                    MainActivity.this.loadingDialog.dismiss();
                    startActivity(new Intent(MainActivity.this, RemoveNoiseActivity.class));
                    MainActivity.this.showInterstitialAd();

                }

                protected Void processAudio(Void... params) {
                    final File inputFile;
                    try {
                        // The picked audio is copied into the files directory first. MediaPlayer
                        // then reads that copy for the duration, which stays 0 if the file cannot
                        // be opened.
                        inputFile = new File(MainActivity.getPathFromUri(aud_intent.getData(), MainActivity.this));
                        MainActivity.selectedFilePath = inputFile.getAbsolutePath();
                        int duration = 0;
                        MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(MainActivity.selectedFilePath);
                            player.prepare();
                            duration = player.getDuration();
                        } catch (Exception e) {
                        }
                        player.release();
                        int totalDurationSec = duration / 1000;
                        Config.enableStatisticsCallback(statistics -> onProgressStatistics(totalDurationSec, statistics));
                        Config.enableLogCallback(logMessage -> ignoreLogMessage(logMessage));
                        // HH is the 24-hour clock, so each second gets its own name.
                        timestamp = formatDate(System.currentTimeMillis(), "dd_MM_yyyy_HH_mm_ss");
                        // Set before the job runs so that onPostExecuteTask tests the same path.
                        // The output call below builds an identical string.
                        outputPath = getFilesDir() + "/Denoise_" + timestamp + "_" + inputFile.getName();
                        // removeNoise gets a null callback, so this task tracks no stage change.
                        AudioEngine.with(MainActivity.this).input(inputFile.getAbsolutePath()).removeNoise(null).output(getFilesDir() + "/Denoise_" + timestamp + "_" + inputFile.getName()).run();
                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                    return null;
                }

                protected void onPostExecuteTask(Void result) {
                    super.onPostExecute(result);
                    try {
                        // An existing output file is the only success signal, since processAudio
                        // swallows every exception.
                        if (outputPath != null && new File(outputPath).exists()) {
                            okbtn.setVisibility(View.VISIBLE);
                            gifanim.setVisibility(View.GONE);
                            textloading.setText("Noise Removing Task Done");

                            okbtn.setOnClickListener(view -> onOkClicked(view));

                        } else {
                            MainActivity.this.loadingDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Choose different file", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        MainActivity.this.loadingDialog.dismiss();
                        Toast.makeText(MainActivity.this, "Choose different file", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                protected Void doInBackground(Void[] params) {
                    return processAudio(params);
                }

                @Override
                protected void onPostExecute(Void result) {
                    onPostExecuteTask(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Cleared before the job so that an older result cannot pass the existence
                    // check.
                    outputPath = null;
                    new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name) + "/Remove Noise").mkdirs();
                    // Built on the UI thread before doInBackground, so the progress callback
                    // always has textloading to update.
                    MainActivity.this.loadingDialog = new Dialog(MainActivity.this);
                    MainActivity.this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window win4 = MainActivity.this.loadingDialog.getWindow();
                    Objects.requireNonNull(win4);
                    win4.setBackgroundDrawableResource(android.R.color.transparent);
                    MainActivity.this.loadingDialog.getWindow().setDimAmount(0.98f);
                    MainActivity.this.loadingDialog.setContentView(R.layout.customloading_home);
                    MainActivity.this.loadingDialog.setCancelable(false);
                    gifanim = MainActivity.this.loadingDialog.findViewById(R.id.gifanim);
                    okbtn = MainActivity.this.loadingDialog.findViewById(R.id.okbtn);
                    textloading = MainActivity.this.loadingDialog.findViewById(R.id.textloading);
                    textloading.setText("Removing Noise.... 0%");
                    WindowManager.LayoutParams layoutParams = MainActivity.this.loadingDialog.getWindow().getAttributes();
                    layoutParams.dimAmount = 0.98f;
                    MainActivity.this.loadingDialog.getWindow().setAttributes(layoutParams);
                    MainActivity.this.loadingDialog.show();
                    inputUri = aud_intent.getData();
                }
            }).execute();
        }

        //video
        if (resultCode == RESULT_OK && requestCode == 102) {
            // The whole video flow runs in DenoiseTask, which gets this activity for its dialog
            // and shared fields, and the result intent for the picked URI.
            new DenoiseTask(this, aud_intent).execute();
        }

        if (resultCode == RESULT_OK && requestCode == 103) {
            // Converter result: the copy is opened with MediaPlayer first, and the converter
            // starts only if prepare succeeds. An IOException shows a toast instead, and the
            // player is released either way.
            selectedFilePath = new File(MainActivity.copyUriToFilesDir(aud_intent.getData(), this)).getAbsolutePath();
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(selectedFilePath);
                player.prepare();
                startActivity(new Intent(MainActivity.this, AudioConverterActivity.class));
            } catch (IOException e) {
                Toast.makeText(MainActivity.this, "Choose different audio file", Toast.LENGTH_SHORT).show();
            }
            player.release();

        }
        if (resultCode == RESULT_OK && requestCode == 104) {
            // Cutter result, checked the same way before AudioCutterActivity starts.
            selectedFilePath = new File(MainActivity.copyUriToFilesDir(aud_intent.getData(), this)).getAbsolutePath();
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(selectedFilePath);
                player.prepare();
                startActivity(new Intent(MainActivity.this, AudioCutterActivity.class));
            } catch (IOException e) {
                Toast.makeText(MainActivity.this , "Choose different audio file" , Toast.LENGTH_SHORT).show();
            }
            player.release();

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        // The ad container is shown and a native ad is requested only when AdsHelper.shouldShowAds is true;
        // otherwise the container is GONE.
        if (utils.AdsHelper.shouldShowAds(MainActivity.this)) {
            findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            MainActivity.this.loadNativeAd();
        } else
            findViewById(R.id.adlayout).setVisibility(View.GONE);

        // Back presses show the exit rate dialog instead of closing the activity directly.
        getOnBackPressedDispatcher().addCallback(MainActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                RateUsDialog.showExitRateDialog(MainActivity.this, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
            }
        });
        // mkdir creates only this last level. The denoise tasks create the nested Remove Noise
        // folder with mkdirs.
        mediaDir = new File(getExternalMediaDirs()[0] + "/" + getResources().getString(R.string.app_name));
        if (!mediaDir.exists()) {
            mediaDir.mkdir();
        }

        menuButton = findViewById(R.id.menubtn);

        removeNoiseButton = findViewById(R.id.remove_noise_btn);
        audioRecorderButton = findViewById(R.id.audio_recorder_btn);
        audioConverterButton = findViewById(R.id.audio_converter_btn);
        audioCutterButton = findViewById(R.id.audio_cutter_btn);
        myWorkButton = findViewById(R.id.my_work_btn);
        // Each button routes to its handler. Every tool except the menu goes through a permission
        // request first.
        menuButton.setOnClickListener(view -> MainActivity.this.showPopupMenu(view));
        removeNoiseButton.setOnClickListener(view -> MainActivity.this.onRemoveNoiseClicked(view));
        audioRecorderButton.setOnClickListener(view -> MainActivity.this.onRecorderClicked(view));
        audioConverterButton.setOnClickListener(view -> MainActivity.this.onConverterClicked(view));
        audioCutterButton.setOnClickListener(view -> MainActivity.this.onAudioCutterClicked(view));
        myWorkButton.setOnClickListener(view -> MainActivity.this.onMyWorkClicked(view));

    }

    @Override
    protected void onDestroy() {
        // The held native ad is destroyed here. setNativeAd already destroys ads that arrive while
        // the activity is finishing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The click handlers request permissions through PermissionHelper with this activity, so
        // their results are forwarded to it here after the superclass call.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an interstitial is requested again after an earlier one has
        // been shown and cleared.
        loadInterstitialAd();
    }
}
