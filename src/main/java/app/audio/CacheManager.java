/*
 * Holds one lazily built HttpProxyCacheServer for remote audio, limited to 300 MB in an audio
 * folder under the external cache directory.
 */
package app.audio;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class CacheManager {
    public static HttpProxyCacheServer cache = null;

    public static HttpProxyCacheServer getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    public static HttpProxyCacheServer createCache(Context context) {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
        builder.maxCacheSize(300L * 1024 * 1024);
        // getExternalCacheDir can return null when external storage is unavailable, and this line
        // then throws a NullPointerException.
        builder.cacheDirectory(new File(context.getExternalCacheDir().getAbsolutePath(), "audio/"));
        // cache file is named after the last path segment of the url
        builder.fileNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String url) {
                if (url != null) {
                    // For a URL ending in /a/song.mp3 this gives song.mp3.cache; any query string
                    // stays in the name, and two URLs with the same last segment share one file.
                    return url.substring(url.lastIndexOf("/") + 1, url.length()) + ".cache";
                }
                return url;
            }
        });
        return builder.build();
    }
}
