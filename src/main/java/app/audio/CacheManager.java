package app.audio;

import android.content.Context;

import c.b.a.f_2;
import c.b.a.s.c_2;

import java.io.File;

/**
 * Holds one shared cache instance for audio playback, built from a fixed size, folder and file
 * naming rule.
 */
public class CacheManager {
    public static f_2 cache = null;

    /**
     * Built on first call and then shared by every later caller.
     */
    public static f_2 getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    public static f_2 createCache(Context context) {
        f_2.b_2 builder = new f_2.b_2(context);
        // The 300L keeps the product in long arithmetic: 300 * 1024 * 1024 = 314,572,800.
        builder.a(300L * 1024 * 1024);
        builder.a(new File(context.getExternalCacheDir().getAbsolutePath(), "audio/"));
        // cache file is named after the last path segment of the url
        builder.a(new c_2() {
            @Override
            public String a(String url) {
                if (url != null) {
                    // "a/b/song.mp3" gives "song.mp3.cache"; with no slash, lastIndexOf is -1, so
                    // the whole url is used.
                    return url.substring(url.lastIndexOf("/") + 1, url.length()) + ".cache";
                }
                return url;
            }
        });
        return builder.a();
    }
}
