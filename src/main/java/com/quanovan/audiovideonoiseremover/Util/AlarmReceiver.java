/*
 * Each alarm builds a notification on a fixed channel and posts it under a fixed id. Tapping it
 * starts SplashActivity in a new task and dismisses the notification.
 */
package com.quanovan.audiovideonoiseremover.Util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quanovan.audiovideonoiseremover.R;
import com.quanovan.audiovideonoiseremover.SplashActivity;

/**
 * Receives the daily reminder alarm that SplashActivity sets and posts a notification that opens
 * the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "reminder";
    /**
     * Because the id is fixed, each new reminder replaces one that is still showing instead of
     * stacking.
     */
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists keeps the existing
        // channel, so repeating the call on every alarm changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is required because a receiver's context is not an activity.
        Intent openApp = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 31 and later require the mutability flag to be declared. UPDATE_CURRENT refreshes an
        // existing PendingIntent with request code 0 rather than keeping its old extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openApp,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Remove the noise from your audio and video recordings.")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
