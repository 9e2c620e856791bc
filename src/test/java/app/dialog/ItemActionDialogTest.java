/*
 * Exercises ItemActionDialog's restart and share buttons on a finished picture. setUp writes the
 * picture as a 6 by 4 PNG, a one-byte progress file under the entry's center key and a database
 * row. tap shows a fresh dialog, clicks one button and idles the main looper so work the click
 * posts has run before the assertions. The tests then check files on disk, the stored status, the
 * started intent and the share task's progress.
 */
package app.dialog;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.cache.FileCache;
import app.storage.ColoringDatabase;
import app.task.BaseTask;
import app.task.TaskManager;
import app.task.TaskType;

import com.example.paint.R;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemActionDialogTest {
    public final Application app = RuntimeEnvironment.getApplication();
    public Activity host;
    public Entry entry;
    public File picture;

    /** A finished picture: its saved painting, its progress file and its row. */
    @Before
    public void setUp() throws Exception {
        ColoringDatabase.instance = null; // its handle is process-wide: open this test's database
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        entry = new Entry();
        entry.id = "done";
        entry.center = "center/done";
        entry.status = 2;
        picture = new File(app.getFilesDir(), "done_wm.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 6-pixel width is what the share test later reads back from the exported JPEG.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        entry.pictureUrl = picture.getPath();
        // Restart must delete this progress file along with the picture.
        FileCache.writeFile(entry.center, new byte[]{1}, false);
        ColoringDatabase.getInstance().saveOrUpdate(app, entry);
    }

    public void tap(int button) {
        ItemActionDialog dialog = new ItemActionDialog(host).setEntry(entry);
        dialog.show();
        dialog.findViewById(button).performClick();
        // Without idling, work the click posts to the main looper would not have run when the
        // assertions read files and intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restartClearsTheProgressAndReopensThePictureEmpty() {
        tap(R.id.restart);
        assertFalse(picture.exists());
        assertFalse(new File(FileCache.getCachePath(entry.center, false)).exists());
        assertEquals(-1, ColoringDatabase.getInstance().getStatus(app, "done"));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), started.getComponent().getClassName());
        Entry reopened = started.getParcelableExtra("data");
        // The reopened entry must carry the reset status and no picture path.
        assertEquals(-1, reopened.status);
        assertNull(reopened.pictureUrl);
    }

    @Test
    public void shareSendsThePictureAndCountsTheShareTask() throws Exception {
        // Granted so the dialog may write the exported image to external storage, where the test
        // reads it back.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        tap(R.id.share);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The share goes through a chooser; the ACTION_SEND intent itself is wrapped in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.app.provider", uri.getAuthority());
        assertEquals("/external/.paintArt.jpg", uri.getPath());
        try (InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), ".paintArt.jpg"))) {
            // Width 6 matches the bitmap written in setUp, so the export came from this picture.
            assertEquals(6, BitmapFactory.decodeStream(in).getWidth());
        }
        // Only Share tasks are checked; each must count exactly one share.
        for (BaseTask task : TaskManager.getTasks()) {
            if (task.getType() == TaskType.Share) {
                assertEquals(1, task.getProgress());
            }
        }
        assertTrue(ColoringDatabase.getInstance().hasShare(app, "done"));
    }
}
