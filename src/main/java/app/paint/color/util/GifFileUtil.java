package app.paint.color.util;

import android.os.Environment;

import java.io.File;

/**
 * Where GifMaker writes a picture's GIF: DCIM/Camera/<id>.gif on external storage.
 */
public class GifFileUtil {
    public static String getGifPath(String id) {
        return Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator + id + ".gif";
    }
}
