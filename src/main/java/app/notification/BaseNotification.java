/*
 * Template for notifications: subclasses provide the channel id, icons, tap intent and custom
 * content view. buildNotification chooses by SDK level, registering the channel and using the
 * platform builder on Android O and later and NotificationCompat before that. Both builders are
 * silent, ongoing and auto-cancelling.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public abstract class BaseNotification {

    public abstract String getChannelId();

    public abstract int getBadgeIconType();

    public abstract int getSmallIconRes();

    public abstract PendingIntent getPendingIntent();

    public abstract RemoteViews getContentView(Context context);

    public Notification buildNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
            return buildNotificationBuilder(context, getPendingIntent()).build();
        } else {
            return buildCompatBuilder(context, getPendingIntent()).build();
        }
    }

    /**
     * The throws clause only documents an unchecked exception; the method just delegates to
     * getContentView.
     */
    public final RemoteViews createRemoteViews(Context context) throws NullPointerException {
        return getContentView(context);
    }

    public final void createChannel(Context context) {
        // The channel id doubles as the name users see, and low importance plays no sound;
        // creating a channel that already exists with the same values has no effect, so this can
        // run on every build.
        NotificationChannel channel = new NotificationChannel(getChannelId(), getChannelId(), NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * setOngoing keeps the notification from being swiped away, while setAutoCancel removes it
     * when it is tapped.
     */
    public final Notification.Builder buildNotificationBuilder(Context context, PendingIntent pendingIntent) {
        return new Notification.Builder(context, getChannelId())
                .setSmallIcon(getSmallIconRes())
                .setContentIntent(pendingIntent)
                .setCustomContentView(createRemoteViews(context))
                .setWhen(System.currentTimeMillis())
                .setBadgeIconType(getBadgeIconType())
                .setSound(null)
                .setAutoCancel(true)
                .setOngoing(true);
    }

    // pre-O builder with the same settings as buildNotificationBuilder
    public final NotificationCompat.Builder buildCompatBuilder(Context context, PendingIntent pendingIntent) {
        // NotificationCompat ignores the channel id below Android O, which is the only case where
        // this builder is used.
        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context, getChannelId());
        compatBuilder.setSmallIcon(getSmallIconRes());
        compatBuilder.setContentIntent(pendingIntent);
        compatBuilder.setWhen(System.currentTimeMillis());
        compatBuilder.setCustomContentView(createRemoteViews(context));
        compatBuilder.setBadgeIconType(getBadgeIconType());
        compatBuilder.setSound(null);
        compatBuilder.setAutoCancel(true);
        compatBuilder.setOngoing(true);
        return compatBuilder;
    }
}
