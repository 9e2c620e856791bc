package app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {
    /** The badge notification carries the count on the created channel and opens the launcher activity; 0 removes it. */
    @Test
    public void setBadgePostsTheCountAndZeroClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        BadgeManager.getInstance().setBadge(context, 7);
        Notification notification = shadowOf(manager).getNotification("badge", 101);
        assertEquals(7, notification.number);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("com.example.paint.activity.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        BadgeManager.getInstance().setBadge(context, 0);
        assertNull(shadowOf(manager).getNotification("badge", 101));
    }
}
