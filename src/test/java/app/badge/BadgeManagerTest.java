/*
 * Checks that NotificationHelper posts the badge count as a notification under tag "badge" and id
 * 101, on a channel the manager knows and opening MainActivity, and that clearBadge removes that
 * same notification.
 */
package app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.notification.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    /** The badge notification carries the count on the created channel and opens the launcher activity; clearing removes it. */
    @Test
    public void setBadgePostsTheCountAndClearBadgeRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.setBadge(context, 7);
        Notification notification = shadowOf(manager).getNotification("badge", 101);
        assertEquals(7, notification.number);
        // The channel must exist in the manager, not only be named on the notification.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("com.example.paint.activity.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationHelper.clearBadge(context);
        assertNull(shadowOf(manager).getNotification("badge", 101));
    }
}
