package app.badge;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import b.h.d.g_2;

/**
 * Builds the notification whose number field carries the launcher badge count. Both builders use
 * channel "badge" and the same texts and flags.
 */
public class BadgeNotification {
    public static int getSmallIcon() {
        return LauncherResources.ic_launcher;
    }
    
    //创建用于8.0以下的Notification
    public static g_2.b_2 createCompatNotification(Context context, int count) {
        g_2.b_2 builder = new g_2.b_2(context, "badge");
        builder.c(getSmallIcon());
        builder.c("");
        builder.b("Paint By Number");
        builder.a("Come color favorite picture");
        builder.a(BadgeManager.getInstance().getContentIntent(context));
        builder.a(System.currentTimeMillis());
        builder.a(1);
        builder.b(count);
        builder.a((Uri) null);
        builder.a(true);
        builder.b(true);
        return builder;
    }
    
    /**
     * Ongoing keeps the user from swiping it away, so it stays until cancelled by tag and id.
     * setNumber carries the badge count.
     */
    public static Notification.Builder createNotificationBuilder(Context context, int count) {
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
        // The Notification.Builder constructor that takes a channel id exists only from API 26, so
        // older devices use the compat builder.
        if (Build.VERSION.SDK_INT >= 26) {
            return createNotificationBuilder(context, count).build();
        } else {
            return createCompatNotification(context, count).a();
        }
    }
}
