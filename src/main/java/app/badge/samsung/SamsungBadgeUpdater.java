/*
 * Writes the badge count into the com.sec.badge content provider, keyed by this app's package
 * name. It looks up the package's row first and updates that row's badgeCount by _id if it exists.
 * Otherwise it inserts a new row with package, class and count. Any provider error hands the count
 * to BadgeManager's setBadgeCount instead, and the cursor is closed in every case.
 */
package app.badge.samsung;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.badge.BadgeManager;

public class SamsungBadgeUpdater {
    public void updateBadgeCount(Context context, String cls, int count) {
        Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");
        Cursor c = null;
        try {
            ContentResolver localContentResolver = context.getContentResolver();
            String[] CONTENT_PROJECTION = new String[]{"_id"};
            String WHERE = "package" + "=?";
            
            // Selects only the _id column of rows whose package column equals this app's package
            // name.
            c = localContentResolver.query(CONTENT_URI, CONTENT_PROJECTION, WHERE, new String[]{context.getPackageName()}, null);
            
            if (c != null && c.moveToFirst()) {
                // Only the first matching row is updated; the last projection entry is _id, the
                // sole column queried.
                int id = c.getInt(c.getColumnIndex(CONTENT_PROJECTION[CONTENT_PROJECTION.length - 1]));
                ContentValues localContentValues = new ContentValues();
                
                String CONTENT_COUNT = "badgeCount";
                localContentValues.put(CONTENT_COUNT, count);
                
                String CONTENT_ID = CONTENT_PROJECTION[CONTENT_PROJECTION.length - 1];
                String CONTENT_ID_WHERE = CONTENT_ID + "=?";
                String CONTENT_ID_WHERE_VALUE = String.valueOf(id);
                localContentResolver.update(CONTENT_URI, localContentValues, CONTENT_ID_WHERE, new String[]{CONTENT_ID_WHERE_VALUE});
            } else {
                // A null cursor or no matching row means the app has no entry yet, so one is
                // created with the given class name.
                ContentValues localContentValues = new ContentValues();
                
                String CONTENT_PACKAGE = "package";
                localContentValues.put(CONTENT_PACKAGE, context.getPackageName());
                
                String CONTENT_CLASS = "class";
                localContentValues.put(CONTENT_CLASS, cls);
                
                String CONTENT_COUNT = "badgeCount";
                localContentValues.put(CONTENT_COUNT, count);
                
                localContentResolver.insert(CONTENT_URI, localContentValues);
            }
        } catch (Exception e) {
            BadgeManager.getInstance().setBadgeCount(context, count);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
