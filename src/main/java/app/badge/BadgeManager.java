/*
 * Sets the launcher badge count by choosing an updater from the device manufacturer, and passes
 * each updater the launcher activity's class name taken from the package's launch intent. On
 * Android O and later, the generic path first makes sure the "badge" channel exists. The same
 * launch intent also serves as the tap action of app notifications, through getContentIntent.
 */
package app.badge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.badge.generic.GenericBadgeUpdater;
import app.badge.samsung.SamsungBadgeUpdater;
import app.badge.sony.SonyBadgeUpdater;

/**
 * Shows the launcher badge count: Samsung and Sony launchers through their own updaters, every
 * other launcher through the "badge" notification's number.
 */
public class BadgeManager {
    public static final BadgeManager instance = new BadgeManager();

    public static BadgeManager getInstance() {
        return instance;
    }

    /**
     * Opens the launcher activity.
     */
    public PendingIntent getContentIntent(Context context) {
        Intent intent = getLaunchIntent(context);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // refresh its intent. FLAG_IMMUTABLE supplies the mutability flag that newer Android
        // releases require.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setBadge(Context context, int count) {
        // Vendor badge updaters are given the launcher activity's class name, so it is resolved
        // before an updater is chosen. The manufacturer match ignores case.
        String cls = getLaunchIntent(context).getComponent().getClassName();
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            new SamsungBadgeUpdater().updateBadgeCount(context, cls, count);
        } else if ("sony".equalsIgnoreCase(Build.MANUFACTURER)) {
            new SonyBadgeUpdater().updateBadgeCount(context, cls, count);
        } else {
            setBadgeCount(context, count);
        }
    }

    /**
     * The generic path, also taken when a vendor updater fails.
     */
    public void setBadgeCount(Context context, int count) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every count update.
            manager.createNotificationChannel(new NotificationChannel("badge", "badge", NotificationManager.IMPORTANCE_LOW));
        }
        new GenericBadgeUpdater().updateBadgeCount(context, getLaunchIntent(context).getComponent().getClassName(), count);
    }

    public Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
