/*
 * Shows a badge count by posting a numbered notification with tag "badge" and id 101. It then sets
 * a message count on the notification's extraNotification object by reflection. Any exception on
 * that path, including the field or method being absent, sends the APPLICATION_MESSAGE_UPDATE
 * broadcast instead. That broadcast names this package and the given component class.
 */
package app.badge.generic;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.badge.BadgeNotification;

public class GenericBadgeUpdater {
    public void updateBadgeCount(Context context, String cls, int count) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            try {
                // Any earlier badge post is removed first, so a count of 0 leaves no notification
                // behind and clears the badge.
                notificationManager.cancel("badge", 101);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (count == 0) {
                return;
            }
            
            Notification notification = BadgeNotification.buildBadgeNotification(context, count);
            
            // The notification is posted before the reflection step, so it stays posted even when
            // that step fails and the broadcast is also sent.
            notificationManager.notify("badge", 101, notification);
            // set the message count through the hidden extraNotification field
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
            
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            intent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + cls);
            // A count of 0 sends an empty text, while 7 sends "7".
            intent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(count == 0 ? "" : count));
            context.sendBroadcast(intent);
        }
    }
}
