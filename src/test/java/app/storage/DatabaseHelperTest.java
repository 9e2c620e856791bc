package app.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /** A fresh install gets the version 3 schema: every table, and coloring with its groupId column. */
    @Test
    public void freshInstallHasEveryTable() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        for (String table : new String[]{"unlock", "share", "WaterMark", "audio"}) {
            db.execSQL("insert or ignore into " + table + "(id) values(?)", new Object[]{"a"});
            db.execSQL("insert or ignore into " + table + "(id) values(?)", new Object[]{"a"});
            try (Cursor c = db.rawQuery("select id from " + table, null)) {
                assertEquals(table, 1, c.getCount());
            }
        }
        db.execSQL("insert into coloring(id, status, groupId) values(?, ?, ?)", new Object[]{"p1", 2, "g"});
        try (Cursor c = db.rawQuery("select status, groupId from coloring where id=?", new String[]{"p1"})) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
            assertEquals("g", c.getString(1));
        }
        db.close();
    }
}
