/*
 * Supplies the settings BaseNotification reads for the timer's notification: the "timer" channel,
 * a small icon shared with the badge notification, and a custom view whose title is the app name.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.badge.BadgeManager;
import app.badge.BadgeNotification;

import com.example.paint.R;

/**
 * The ongoing notification of TimerService: the app name; a tap opens the app.
 */
public class TimerNotification extends BaseNotification {
    public final Context context;

    public TimerNotification(Context context) {
        this.context = context;
    }

    @Override
    public String getChannelId() {
        return "timer";
    }

    @Override
    public int getBadgeIconType() {
        // BADGE_ICON_NONE stops this ongoing notification from showing a launcher badge.
        return NotificationCompat.BADGE_ICON_NONE;
    }

    @Override
    public int getSmallIconRes() {
        return BadgeNotification.getSmallIcon();
    }

    @Override
    public PendingIntent getPendingIntent() {
        // The tap action is BadgeManager's PendingIntent for the launch activity, built from the
        // context given to the constructor rather than a method parameter.
        return BadgeManager.getInstance().getContentIntent(context);
    }

    @Override
    public RemoteViews getContentView(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_timer);
        views.setTextViewText(R.id.title, context.getString(R.string.app_name));
        return views;
    }
}
