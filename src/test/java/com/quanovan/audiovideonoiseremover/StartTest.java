/*
 * Checks how the app starts: the launcher path to home with its daily reminder alarm and app-open
 * ad request, leaving the splash with Back, and the notification the reminder posts. Alarms are
 * read through ShadowAlarmManager and fired by sending their PendingIntent. The main looper is
 * then idled so the receiver runs.
 */
package com.quanovan.audiovideonoiseremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.quanovan.audiovideonoiseremover.Util.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeAfterSplashWithReminderSetAndAppOpenAdAsked() {
        MainActivity main = Host.launch();
        assertFalse(main.isFinishing());

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The next alarm must fall on tomorrow's day of the year at 09:30 local time.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent targets AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // ON_START of the process reached AppOpenManager.onStart, which asked for an app-open ad.
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(log -> log.msg.contains("No fill")));
    }

    @Test
    public void backOnSplashLeavesWithoutOpeningHome() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        // Back finishes the splash instead of moving on to home.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // After destroy, idling the looper for 3700 ms must start nothing, so no delayed launch
        // outlives the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertNull(shadowOf(controller.get().getApplication()).getNextStartedActivity());
    }

    @Test
    public void reminderPostsNotificationThatOpensTheApp() throws Exception {
        // Setting up the splash also schedules the reminder alarm.
        Context context = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's PendingIntent delivers it to its receiver, and idling lets the
        // broadcast run.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's title is the app name, and tapping it opens the splash.
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
