// Replacement for the notification helper library (not served): builds a notification with the
// settings chained before sendNotification and posts it through Android's NotificationManager.
package com.ycbjie.notificationlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

public class NotificationUtils extends ContextWrapper {
    private static final String CHANNEL_ID = "default";
    private boolean ongoing;
    private PendingIntent contentIntent;
    private CharSequence ticker;
    private Uri sound;
    private int priority;
    private long[] vibrate;

    public NotificationUtils(Context base) {
        super(base);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
        return this;
    }

    public NotificationUtils setTicker(CharSequence ticker) {
        this.ticker = ticker;
        return this;
    }

    public NotificationUtils setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationUtils setVibrate(long[] pattern) {
        this.vibrate = pattern;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void sendNotification(int notifyId, String title, String content, int icon) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setPriority(priority).setSound(sound).setVibrate(vibrate)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(contentIntent);
        manager.notify(notifyId, builder.build());
    }
}
