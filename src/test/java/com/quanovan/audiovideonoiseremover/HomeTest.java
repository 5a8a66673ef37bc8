/*
 * Robolectric tests of the home screen as a user meets it. Each test launches the app through
 * Host, taps buttons or menu items, and checks the activity, dialog, toast or intent that results.
 * Permission prompts are answered by handing the activity denied results, and the API level is
 * switched by rewriting SDK_INT. ShadowDialog.getLatestDialog() and the shadow's queue of started
 * activities are how each check reads what the last tap produced.
 */
package com.quanovan.audiovideonoiseremover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Listed in the order the app requests them, because deny() compares the arrays element by
     * element.
     */
    private static final String[] BOTH = {Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO};

    private static MainActivity grantedHome() {
        MainActivity main = Host.launch();
        // Granted after launch but before any tap, so the tools proceed without a prompt.
        shadowOf(main.getApplication()).grantPermissions(BOTH);
        return main;
    }

    /** Answers the permission request that a tap made, with every permission denied. */
    private static void deny(MainActivity main, String[] expected) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Fails unless the app asked for exactly these permissions, in this order.
        assertArrayEquals(expected, request.requestedPermissions);
        shadowOf(main).getNextStartedActivityForResult(); // the system's permission screen
        int[] results = new int[expected.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Calls the activity's callback directly, as the system does with its answer.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantedToolGoesOn() {
        MainActivity main = grantedHome();
        main.findViewById(R.id.audio_recorder_btn).performClick();
        // A granted recorder tap starts AudioRecorderActivity at once; start() fails if anything
        // else was started.
        Host.start(AudioRecorderActivity.class);
        main.findViewById(R.id.audio_converter_btn).performClick();
        // The converter opens a picker for a result instead of a new screen.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", picker.getType());
    }

    @Test
    public void deniedOnApi33AsksForNotificationsFirstThroughSettingsDialog() {
        MainActivity main = Host.launch();
        main.findViewById(R.id.my_work_btn).performClick();
        // With nothing granted at the default SDK, the tap asks for both permissions.
        deny(main, BOTH);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please allow the permission or you can't use this application", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a message on the main looper, so the looper
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.quanovan.audiovideonoiseremover", settings.getDataString());
    }

    @Test
    public void deniedBelowApi33AsksForMicrophoneOnlyAndToastsWhenRationaleIsDue() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing 32 makes the app take its pre-33 path, where posting notifications needs no
        // permission. The finally block restores the value because the static field is shared with
        // later tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            MainActivity main = Host.launch();
            // With a rationale due for the microphone, the denial leads to the toast checked
            // below.
            shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
            main.findViewById(R.id.audio_cutter_btn).performClick();
            deny(main, new String[]{Manifest.permission.RECORD_AUDIO});
            assertEquals("Please allow the permission", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void removeNoiseShowsInfoThenRemembersSkipAndPicksAudioAndVideo() {
        MainActivity main = grantedHome();
        main.findViewById(R.id.remove_noise_btn).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        ((CheckBox) info.findViewById(R.id.skip)).setChecked(true);
        info.findViewById(R.id.okbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.audiobtn).performClick();
        ShadowActivity.IntentForResult audio = shadowOf(main).getNextStartedActivityForResult();
        // 101 here for audio and 102 below for video tell the two picks apart.
        assertEquals(101, audio.requestCode);
        assertEquals("audio/*", audio.intent.getType());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.remove_noise_btn).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // No skip box means the info dialog was not shown again and this is the choice dialog.
        assertNull(select.findViewById(R.id.skip));
        select.findViewById(R.id.videobtn).performClick();
        ShadowActivity.IntentForResult video = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, video.requestCode);
        assertEquals("video/*", video.intent.getType());
    }

    private static void menu(MainActivity main, int item) {
        main.findViewById(R.id.menubtn).performClick();
        // The item is looked up in the popup's own content view, since a PopupWindow is not part
        // of the activity's view tree.
        main.popupWindow.getContentView().findViewById(item).performClick();
    }

    @Test
    public void menuSharesRatesAndShowsPrivacyPage() throws Exception {
        MainActivity main = Host.launch();
        menu(main, R.id.shareapp);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the same store link that the rate dialog opens.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=com.quanovan.audiovideonoiseremover"));

        menu(main, R.id.rateapp);
        ShadowDialog.getLatestDialog().findViewById(R.id.rateusbtn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.quanovan.audiovideonoiseremover", store.getDataString());

        menu(main, R.id.privacy);
        PolicyActivity policy = Host.start(PolicyActivity.class);
        WebView page = policy.findViewById(R.id.policyWebView);
        // The page is loaded from the app's assets, and the asset itself is opened to prove it
        // exists and holds the policy.
        assertEquals("file:///android_asset/JIT_privacypolicy.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream asset = policy.getAssets().open("JIT_privacypolicy.html")) {
            assertTrue(new String(asset.readAllBytes()).contains("Privacy Policy"));
        }
        policy.findViewById(R.id.imageViewBack).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backShowsExitRateDialogAndLaterLeaves() {
        MainActivity main = Host.launch();
        // Back goes through the dispatcher, as a system back press would, and brings up the exit
        // rate dialog.
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.laterbtn).performClick();
        // In the exit variant, the later button finishes the activity, so the app is left.
        assertTrue(main.isFinishing());
    }
}
