/*
 * Defines the SQLite schema for the storage layer in the file data.db at schema version 3. A fresh
 * install gets all five tables in their current layout from onCreate, while an older install is
 * brought forward step by step in onUpgrade.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
    public DatabaseHelper(Context context) {
        super(context, "data.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // groupId and the WaterMark and audio tables are already present here, so a new install
        // never needs the upgrade steps.
        String colorSql = "create table if not exists coloring(id varchar(100) UNIQUE, name varchar(100), price varchar(20), isColor varchar(20),isWallpaper varchar(20), pdf varchar(100), line varchar(100), pplan varchar(100),center varchar(100), region varchar(100), target varchar(100), path varchar(100), status integer, serial text, groupId varchar(50))";
        String unlockSql = "create table if not exists unlock(id varchar(100) UNIQUE)";
        String shareSql = "create table if not exists share(id varchar(100) UNIQUE)";
        String waterSql = "create table if not exists WaterMark(id varchar(100) UNIQUE)";
        String audioSql = "create table if not exists audio(id varchar(100) UNIQUE)";
        db.execSQL(colorSql);
        db.execSQL(unlockSql);
        db.execSQL(shareSql);
        db.execSQL(waterSql);
        db.execSQL(audioSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs for every install older than its version, so version 1 gets both.
        if(oldVersion < 2){
            String waterSql = "create table if not exists WaterMark(id varchar(100) UNIQUE)";
            db.execSQL(waterSql);
        }
        if(oldVersion < 3){
            String audioSql = "create table if not exists audio(id varchar(100) UNIQUE)";
            db.execSQL(audioSql);
            // Installs below version 3 gain groupId only through this step, and getEntriesByStatus
            // reads that column by name with getColumnIndexOrThrow.
            String column = "alter table coloring add column groupId varchar(50)";
            db.execSQL(column);
        }
    }
}
