package app.paint.color.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Sets a saved picture as the home screen wallpaper.
 */
public class WallpaperUtil {
    /** True when the picture at path is now the wallpaper. The file is read directly, so the authority is not needed. */
    public static boolean setWallpaper(Context context, String path, String authority) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
