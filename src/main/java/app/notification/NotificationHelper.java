/*
 * Static helpers for the launcher badge count and for starting TimerService; clearBadge also
 * stores zero under the badge preference key before setting the badge to zero.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.badge.BadgeManager;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.service.TimerService;

public class NotificationHelper {

    public static void setBadge(Context context, int count) {
        BadgeManager.getInstance().setBadge(context, count);
    }

    public static void clearBadge(Context context) {
        PrefUtil.put(App.getInstance(), "_tag_badge_", 0);
        BadgeManager.getInstance().setBadge(context, 0);
    }

    public static void startTimerService(Context context) {
        // From Android O the service starts in the foreground, and the service must then call
        // startForeground within a short time or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, TimerService.class));
        } else {
            context.startService(new Intent(context, TimerService.class));
        }
    }
}
