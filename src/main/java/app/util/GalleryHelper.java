/*
 * Shares a picture file in a system chooser through a FileProvider content URI. If this id has not
 * been shared before, it then records the share in ColoringDatabase and dispatches the Share task.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.storage.ColoringDatabase;
import app.task.TaskManager;
import app.task.TaskType;

import java.io.File;

/**
 * Shares a saved picture with another app; each picture counts once towards the Share task.
 */
public class GalleryHelper {
    public static final String AUTHORITY = "com.example.app.provider";

    public static void share(Context context, String path, String id) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // within its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // The share is recorded as soon as the chooser opens, whether or not the user picks a
        // target.
        if (!ColoringDatabase.getInstance().hasShare(context, id)) {
            ColoringDatabase.getInstance().addShare(context, id);
            TaskManager.dispatch(null, TaskType.Share);
        }
    }
}
