package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes pictures to files and to the album, and draws the watermark on them.
 */
public class ImageUtil {

    /** PNG when the path ends in ".png", else JPEG; false when the file can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes DCIM/Camera/<id>.jpg on external storage and has the media scanner add it to the album. */
    public static boolean saveToGallery(Bitmap bitmap, Context context, String id) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera", id + ".jpg");
        if (bitmap == null || !saveBitmap(bitmap, file.getPath())) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * A copy of src with the mark at 60% size near the bottom-right corner (the GIF frames, at half
     * size, get it at 30%); null when there is no picture.
     */
    public static Bitmap drawWatermark(Bitmap src, Bitmap mark) {
        if (src == null) {
            return null;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Matrix matrix = new Matrix();
        matrix.postScale(0.6f, 0.6f);
        Bitmap scaled = Bitmap.createBitmap(mark, 0, 0, mark.getWidth(), mark.getHeight(), matrix, true);
        int edge = result.getWidth() / 28;
        new Canvas(result).drawBitmap(scaled, result.getWidth() - scaled.getWidth() - edge,
                result.getHeight() - scaled.getHeight() - edge, null);
        return result;
    }

    public static Bitmap addWatermark(Bitmap src, Bitmap mark) {
        return drawWatermark(src, mark);
    }
}
