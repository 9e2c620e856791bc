// Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served here): plays a url from the cache directory when its file is there.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

/**
 * Runs no local proxy: a url whose file, named by the generator, is in the cache directory is
 * played from that file, and any other url is played directly.
 */
public class HttpProxyCacheServer {
    public final File cacheDirectory;
    public final FileNameGenerator fileNameGenerator;

    public HttpProxyCacheServer(File cacheDirectory, FileNameGenerator fileNameGenerator) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        File cached = new File(cacheDirectory, fileNameGenerator.generate(url));
        return cached.exists() ? cached.getAbsolutePath() : url;
    }

    public static class Builder {
        public File cacheDirectory;
        public FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            this.cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        /**
         * Nothing is written to the cache here, so there is no size to bound.
         */
        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, fileNameGenerator);
        }
    }
}
