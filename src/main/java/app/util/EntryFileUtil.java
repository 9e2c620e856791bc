package app.util;

import app.cache.FileCache;
import app.observer.EntryNotifier;
import app.observer.UpdateNotifier;
import app.storage.ColoringDatabase;

import com.example.paint.App;
import com.example.paint.bean.Entry;

import java.io.File;

/**
 * Forgets a picture's painting: its saved picture, its progress file and its row, so that it starts
 * again empty; the lists showing it are told.
 */
public class EntryFileUtil {
    public static void clearEntryFiles(Entry entry) {
        if (entry.pictureUrl != null) {
            new File(entry.pictureUrl).delete();
        }
        new File(FileCache.getCachePath(entry.center, false)).delete();
        ColoringDatabase.getInstance().deleteEntry(App.getInstance(), entry.id);
        entry.pictureUrl = null;
        entry.status = -1;
        EntryNotifier.getInstance().notifyEntryCleared(entry);
        UpdateNotifier.getInstance().notifyResume();
    }

    public static void deleteFiles(Entry entry) {
        clearEntryFiles(entry);
    }
}
