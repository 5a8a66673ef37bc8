/*
 * Supplies what the device and the user supply in a real run. launch() calls boot() and then plays
 * the launcher intent and the splash delay. start() turns each intent the app fires into a running
 * activity, so tests move between screens in the app's own order. Real media comes from the ffmpeg
 * and ffprobe binaries on the test machine through run(), which also backs the MediaPlayer
 * shadow's durations. waitFor() and the looper idles let background work and timed callbacks
 * finish before a test asserts.
 */
package com.quanovan.audiovideonoiseremover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host's part, as a device does it: providers, launches, media and time. */
final class Host {
    /** A phone's screen, 540x960 px. */
    static final String SCREEN = "w360dp-h640dp-hdpi";

    private Host() {
    }

    /** Mounts external storage and creates the manifest's providers, as a device does before the app starts. */
    static void boot() {
        File external = ShadowEnvironment.addExternalDir("external");
        // Emptied so that files made by an earlier test in the same directory do not carry over
        // into this one.
        run("rm", "-rf", external.getPath());
        // FileProvider caches the path roots it resolved per authority in this static map.
        // Clearing it makes the provider created below read its roots again for this test's
        // directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Without this provider, ProcessLifecycleOwner never sees activities start, so the
        // ON_START that AppOpenManager observes would not arrive.
        create(ProcessLifecycleOwnerInitializer.class, "com.quanovan.audiovideonoiseremover.lifecycle-process");
        create(FileProvider.class, "com.quanovan.audiovideonoiseremover.provider");
        // MediaPlayer gets each file's real duration from ffprobe.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMillis(path(source)), 0));
    }

    private static <T extends ContentProvider> void create(Class<T> type, String authority) {
        // GET_META_DATA brings the provider's meta-data from the manifest, which FileProvider
        // reads for its path configuration.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        Robolectric.buildContentProvider(type).create(info);
    }

    private static String path(DataSource source) {
        // The shadow keeps the path in a private field named dataSource, which is read by
        // reflection.
        return ReflectionHelpers.getField(source, "dataSource");
    }

    /** Launches the app from the manifest's launcher activity, lets the splash time pass, and returns the next screen. */
    static MainActivity launch() {
        boot();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            // The launcher class is taken from the manifest rather than written into the test.
            Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        return start(MainActivity.class);
    }

    /** Starts the activity that the app last asked for, which must be of this class. */
    static <T extends Activity> T start(Class<T> type) {
        // Taking the intent removes it from the shadow's queue, so each start is consumed only
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // setup() takes the activity through create, start and resume, as a device would before
        // showing it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the view, as its screen lays it out, has a size and lies wholly within the screen. */
    static boolean onScreen(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View screen = view.getRootView();
        // For example, on the 540 px wide screen a view at x 500 with width 60 ends at 560, so the
        // check fails.
        return view.getWidth() > 0 && view.getHeight() > 0
                && at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight();
    }

    /**
     * Leaves a player screen as a user does; its player is then released and its once-a-second
     * refresh no longer sets the play button.
     */
    static void leaveReleasesPlayerAndStopsRefreshing(ActivityController<?> screen, MediaPlayer player, ImageView playPause) {
        // destroy() is where the screen must release its player, so the shadow's state reaches
        // END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        playPause.setImageResource(R.mipmap.pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The pause icon set just before survives two seconds of looper time only if the refresh
        // no longer runs.
        assertEquals(R.mipmap.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit of 60 s, since the background work runs in real time outside the
        // looper.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A short real sleep gives background threads time to run between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes a media file with ffmpeg: a 440 Hz tone with noise, plus a test picture if video. */
    static File media(File file, int seconds, boolean video) {
        file.getParentFile().mkdirs();
        String length = String.valueOf(seconds);
        if (video) {
            // Input 0 is the picture, 1 the 440 Hz tone and 2 the noise. amix merges 1 and 2 into
            // one track, the picture is encoded as mpeg4, and -shortest ends the file at the
            // shortest stream.
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + length,
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=" + length,
                    "-f", "lavfi", "-i", "anoisesrc=amplitude=0.2:duration=" + length,
                    "-filter_complex", "[1][2]amix=inputs=2", "-c:v", "mpeg4", "-shortest", file.getPath());
        } else {
            // Audio only: the tone and the noise are mixed, and the file's extension chooses the
            // format.
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + length,
                    "-f", "lavfi", "-i", "anoisesrc=amplitude=0.2:duration=" + length,
                    "-filter_complex", "amix=inputs=2", file.getPath());
        }
        return file;
    }

    /** A tone with noise (with a test picture if video) as the picker hands it on: a content Uri. */
    static Uri picked(String name, int seconds, boolean video) {
        Context context = RuntimeEnvironment.getApplication();
        // Placed under the first external media directory, in picked/. This path must lie within
        // the provider's configured roots, or getUriForFile throws.
        File file = media(new File(context.getExternalMediaDirs()[0], "picked/" + name), seconds, video);
        return FileProvider.getUriForFile(context, "com.quanovan.audiovideonoiseremover.provider", file);
    }

    /** Loudness in dB above 2 kHz, where the noise lies and the 440 Hz tone does not. */
    static double noiseLevel(String path) {
        // A 2 kHz high-pass removes the tone, and astats reports overall statistics only. Its log
        // on stderr is joined to stdout so grep can pick out the RMS line.
        String out = run("sh", "-c", "ffmpeg -i '" + path + "' -af highpass=f=2000,astats=measure_perchannel=none -f null - 2>&1 | grep 'RMS level'");
        // Takes the number after the last colon. For example, "RMS level dB: -42.5" gives -42.5.
        return Double.parseDouble(out.substring(out.lastIndexOf(':') + 1).trim());
    }

    static int durationMillis(String path) {
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
        // ffprobe prints seconds. Empty or N/A output means no known duration and gives 0, and
        // "2.5" gives 2500.
        return seconds.isEmpty() || seconds.equals("N/A") ? 0 : (int) (Double.parseDouble(seconds) * 1000);
    }

    /** Runs a command and returns what it printed on its standard output. */
    static String run(String... command) {
        try {
            // Standard error is discarded, so only standard output is collected and a full error
            // pipe cannot stall the process.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Read to the end before waitFor(), so the child is never blocked on a full output
            // pipe.
            String output = new String(process.getInputStream().readAllBytes());
            process.waitFor();
            return output;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
