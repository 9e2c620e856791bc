/*
 * Builds the notification that carries the app's badge count. It uses the framework builder on
 * Android 8.0 and later and the support-library builder below that. Both get the same icon, texts,
 * tap intent from BadgeManager, no sound, and the count as the notification number.
 * GenericBadgeUpdater calls buildBadgeNotification to get the finished notification.
 */
package app.badge;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class BadgeNotification {
    /**
     * Shared by both builders so the badge notification always uses the launcher icon.
     */
    public static int getSmallIcon() {
        return LauncherResources.ic_launcher;
    }
    
    //创建用于8.0以下的Notification
    public static NotificationCompat.Builder createCompatNotification(Context context, int count) {
        // The compat builder ignores the channel id "badge" below Android 8.0, where channels do
        // not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "badge");
        builder.setSmallIcon(getSmallIcon());
        builder.setTicker("");
        builder.setContentTitle("Paint By Number");
        builder.setContentText("Come color favorite picture");
        builder.setContentIntent(BadgeManager.getInstance().getContentIntent(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setNumber(count);
        builder.setSound(null);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        return builder;
    }
    
    public static Notification.Builder createNotificationBuilder(Context context, int count) {
        // Mirrors the compat builder setting by setting; on Android 8.0+ the post only appears if
        // a channel with id "badge" exists.
        return new Notification.Builder(context, "badge")
                .setSmallIcon(getSmallIcon())
                .setTicker("")
                .setContentTitle("Paint By Number")
                .setContentText("Come color favorite picture")
                .setContentIntent(BadgeManager.getInstance().getContentIntent(context))
                .setWhen(System.currentTimeMillis())
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .setNumber(count)
                .setSound(null)
                .setAutoCancel(true)
                .setOngoing(true);
    }
    
    public static Notification buildBadgeNotification(Context context, int count) {
        // SDK 26 (O) is the first level where Notification.Builder takes a channel id, so older
        // devices must use the compat path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createNotificationBuilder(context, count).build();
        } else {
            return createCompatNotification(context, count).build();
        }
    }
}
