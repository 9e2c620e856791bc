package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.example.paint.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
    /** Saving to the album as the painting screen does: watermarked, as DCIM/Camera/<id>.jpg, then scanned. */
    @Test
    public void saveToAlbumWritesTheWatermarkedJpegAndScansIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap painting = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        painting.eraseColor(Color.WHITE);
        assertTrue(ImageUtil.saveToGallery(ImageUtil.drawWatermark(painting,
                BitmapFactory.decodeResource(app.getResources(), R.drawable.color_watermark)), app, "p7"));

        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p7.jpg");
        Bitmap read;
        try (InputStream in = new FileInputStream(saved)) {
            read = BitmapFactory.decodeStream(in);
        }
        assertEquals(400, read.getWidth());
        assertTrue(Color.green(read.getPixel(10, 10)) > 240);
        assertTrue("the mark, bottom right", Color.green(read.getPixel(314, 362)) < 160);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }
}
