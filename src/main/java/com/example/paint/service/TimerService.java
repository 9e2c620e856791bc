package com.example.paint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notification.TimerNotification;

/**
 * Started by NotificationHelper with startForegroundService, so every start goes to the
 * foreground at once with the timer notification.
 */
public class TimerService extends Service {
    public static final int NOTIFICATION_ID = 102;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new TimerNotification(this).buildNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
