/*
 * Keeps per-picture records in a local SQLite file. The coloring table holds one row per picture
 * id with its fields, progress status and saved path. The WaterMark, share, unlock and audio
 * tables each hold only ids, recording that an id carries that flag. Every method reaches the
 * connection through getDatabase, which builds it lazily from DatabaseHelper and keeps it for the
 * life of the singleton from getInstance. Reads catch any failure, print it and fall back to -1,
 * null, false or an empty list, while the write methods other than saveOrUpdate let a failing
 * statement reach the caller.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.paint.bean.Entry;

import java.util.ArrayList;

public class ColoringDatabase {
    public static ColoringDatabase instance;
    /**
     * Cached connection, null until the first getDatabase call; once set, it is reused for every
     * later call whatever Context is passed.
     */
    public SQLiteDatabase database = null;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance; the first check skips the lock once one exists.
     */
    public static ColoringDatabase getInstance() {
        if (instance == null) {
            synchronized (ColoringDatabase.class) {
                if (instance == null) {
                    instance = new ColoringDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * An existing row gets only its status and path rewritten, so name, price and the other
     * columns keep their first stored values, while a missing id is inserted in full through
     * insertEntry. Any failure, including one from the insert, is printed and swallowed.
     */
    public void saveOrUpdate(Context context, Entry entry){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select status from coloring where id=? limit 1", new String[]{entry.id});
            if(cursor.getCount() > 0){ // 更新
                getDatabase(context).execSQL("update coloring set status = ?, path = ? where id = ?", new String[]{String.valueOf(entry.status), entry.pictureUrl, entry.id});
            }else{ // 新增
                insertEntry(context, entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Returns -1 both when no row matches and when the query fails, so a caller cannot tell those
     * two cases apart.
     */
    public int getStatus(Context context, String id){
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = getDatabase(context).rawQuery("select status from coloring where id=? limit 1", new String[]{id});
            if (cursor.moveToNext()){
                status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return status;
    }

    /**
     * A failed query yields false, the same answer as an absent id; hasShare, hasUnlock and
     * hasAudio follow this pattern on their own tables.
     */
    public boolean hasWaterMark(Context context, String id){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select id from WaterMark where id = ? limit 1", new String[]{id});
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The id column is UNIQUE, so with insert or ignore a repeat call leaves the single existing
     * row and raises no error.
     */
    public void addWaterMark(Context context, String id){
        getDatabase(context).execSQL("insert or ignore into WaterMark(id) values(?)", new String[]{id});
    }

    public boolean hasShare(Context context, String id){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select id from share where id = ? limit 1", new String[]{id});
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    public boolean hasUnlock(Context context, String id){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select id from unlock where id = ? limit 1", new String[]{id});
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    public boolean hasAudio(Context context, String id){
        Cursor cursor = null;
        try {
            cursor = getDatabase(context).rawQuery("select id from audio where id = ? limit 1", new String[]{id});
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Pairs with hasShare; adding the same id twice still leaves one row.
     */
    public void addShare(Context context, String id){
        getDatabase(context).execSQL("insert or ignore into share(id) values(?)", new String[]{id});
    }

    public void addUnlock(Context context, String id){
        getDatabase(context).execSQL("insert or ignore into unlock(id) values(?)", new String[]{id});
    }

    public void addAudio(Context context, String id){
        getDatabase(context).execSQL("insert or ignore into audio(id) values(?)", new String[]{id});
    }

    /**
     * getWritableDatabase creates or upgrades the tables through DatabaseHelper on first use, and
     * the Context passed on that first call is the only one used.
     */
    public final SQLiteDatabase getDatabase(Context context){
        if(database == null){
            database = new DatabaseHelper(context).getWritableDatabase();
        }
        return database;
    }

    /**
     * Because id is UNIQUE, inserting an id that already exists is skipped and the earlier row
     * stays as it was, which is why saveOrUpdate checks for the row first. Column pplan receives
     * entry.plan and path receives entry.pictureUrl.
     */
    public void insertEntry(Context context, Entry entry){
        // serial holds the insertion time and is used for ordering
        getDatabase(context).execSQL("insert or ignore into coloring(id, name, price, isColor, isWallpaper, pdf, line, pplan, center, region, " +
              "target, path, status, serial, groupId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[]{entry.id, entry.name, entry.price,
                entry.isColor, entry.isWallpaper, entry.pdf, entry.line, entry.plan, entry.center, entry.region, entry.target, entry.pictureUrl,
                String.valueOf(entry.status), String.valueOf(System.currentTimeMillis()), entry.groupId});

    }

    /**
     * Returns the value stored from entry.pictureUrl, or null if the id is absent or the query
     * fails.
     */
    public String getPath(Context context, String id){
        Cursor cursor = null;
        String path = null;
        try {
            cursor = getDatabase(context).rawQuery("select path from coloring where id=? limit 1", new String[]{id});
            if (cursor.moveToNext()){
                path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return path;
    }

    public void deleteEntry(Context context, String id){
        getDatabase(context).execSQL("delete from coloring where id = ?", new String[]{id});
    }

    /**
     * Builds a fresh Entry per matching row, newest insertion first, mapping pplan back to plan
     * and path back to pictureUrl as insertEntry stored them. On failure the rows read so far are
     * still returned; with no match the list is empty, never null.
     */
    public ArrayList<Entry> getEntriesByStatus(Context context, int status){
        Cursor cursor = null;
        ArrayList<Entry> entries = new ArrayList<>();
        try {
            cursor = getDatabase(context).rawQuery("select * from coloring where status = ? order by serial DESC", new String[]{String.valueOf(status)});
            while (cursor.moveToNext()){
                Entry entry = new Entry();
                entry.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                entry.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                entry.price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
                entry.isColor = cursor.getString(cursor.getColumnIndexOrThrow("isColor"));
                entry.isWallpaper = cursor.getString(cursor.getColumnIndexOrThrow("isWallpaper"));
                entry.pdf = cursor.getString(cursor.getColumnIndexOrThrow("pdf"));
                entry.line = cursor.getString(cursor.getColumnIndexOrThrow("line"));
                entry.plan = cursor.getString(cursor.getColumnIndexOrThrow("pplan"));
                entry.center = cursor.getString(cursor.getColumnIndexOrThrow("center"));
                entry.region = cursor.getString(cursor.getColumnIndexOrThrow("region"));
                entry.target = cursor.getString(cursor.getColumnIndexOrThrow("target"));
                entry.pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                entry.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                entry.groupId = cursor.getString(cursor.getColumnIndexOrThrow("groupId"));
                entries.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return entries;
    }

}
