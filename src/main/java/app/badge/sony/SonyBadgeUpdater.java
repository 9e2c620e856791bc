/*
 * Sets a badge by inserting the count, package and activity name into the
 * com.sonymobile.home.resourceprovider badge table through an AsyncQueryHandler. The handler runs
 * the insert off the calling thread. If building or queuing the insert throws, the UPDATE_BADGE
 * broadcast is sent with the same values instead.
 */
package app.badge.sony;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SonyBadgeUpdater {
    public void updateBadgeCount(Context context, String className, int badgeCount) {
        AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
        };
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("badge_count", badgeCount);
            contentValues.put("package_name", context.getPackageName());
            contentValues.put("activity_name", className);
            queryHandler.startInsert(0, null, Uri.parse("content://com.sonymobile.home.resourceprovider/badge"), contentValues);
        } catch (Exception e) {
            Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            // A count above 0 shows the badge with its number, so 3 gives SHOW_MESSAGE true and
            // MESSAGE "3"; 0 or less hides it with an empty message.
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount > 0);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount > 0 ? badgeCount : ""));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
