/*
 * Makes sure every file an Entry needs is in the local file cache, copying bundled assets or
 * downloading over HTTP, and tells ViewLoadFinishListener once all of them are ready. preloadEntry
 * resets the shared counters and starts one load per resource; each success, whether a download,
 * an asset copy or a file already cached, adds one to loadedCount under the class lock, and
 * reaching totalCount fires the finish notice. A failure instead posts a fail notice to the main
 * thread. The counters are static, so only one entry's preload can be tracked at a time.
 */
package app.download;

import app.util.MainThread;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.norvomex.utils.ViewLoadFinishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.cache.FileCache;

public class ResourceLoader {

    /**
     * Each increment and comparison of these counters happens inside synchronized
     * (ResourceLoader.class), so that completions on different threads update and test them as one
     * step.
     */
    public static volatile int totalCount = 5;
    public static volatile int loadedCount = 0;
    public static LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess(String result) {
            synchronized (ResourceLoader.class) {
                loadedCount++;
                // Testing for equality fires the finish notice once, on exactly the completion
                // that reaches the total; with a total of 5, the fifth success notifies.
                if (loadedCount == totalCount) {
                    ViewLoadFinishListener.getInstance().notifyFileDownloadFinish();
                }
            }

        }

        @Override
        public void onFailure() {
            // Failures leave loadedCount alone, so the count stays short of the total for this
            // preload; the fail notice runs on the main thread after 1000 ms.
            MainThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewLoadFinishListener.getInstance().notifyFileDownLoadFail();
                }
            }, 1000);
        }

        @Override
        public void onError() {
            MainThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewLoadFinishListener.getInstance().notifyFileDownLoadFail();
                }
            }, 1000);
        }
    };


    public static void preloadEntry(Entry entry) {
        // totalCount must be set before any loadResource call, because cache hits and asset copies
        // count synchronously on this thread and would otherwise be compared against the previous
        // total.
        loadedCount = 0;
        // 没有 target 时只需加载 4 个资源
        if (entry.target.isEmpty()) {
            totalCount = 4;
        } else {
            totalCount = 5;
            loadResource(entry.target, loadCallback);
        }
        // With an empty target, center, pdf, region and plan must all succeed to reach 4;
        // otherwise target starts first and five successes are needed.
        loadResource(entry.center, loadCallback);
        loadResource(entry.pdf, loadCallback);
        loadResource(entry.region, loadCallback);
        loadResource(entry.plan, loadCallback);
    }

    /**
     * Copies a bundled asset to localPath synchronously on the calling thread, then reports
     * onSuccess with an empty string.
     */
    public static void downloadAsset(String url, String localPath, LoadCallback callback) {
        InputStream is = null;
        OutputStream os = null;
        try {
            final File f = new File(localPath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.delete();
            }
            f.createNewFile();

            String fileName = url.replace("file:///android_asset/data/", "");
            is = App.getInstance().getAssets().open("data/" + fileName);
            os = new FileOutputStream(localPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int count = is.read(buffer);
                if (count == -1) {
                    break;
                }

                os.write(buffer, 0, count);
            }
            os.flush();

            if (null != callback) {
                callback.onSuccess("");
            }
        } catch (Exception e) {
            // Any exception, including a missing asset, deletes the file and is reported as
            // onFailure. Both streams are still closed in finally.
            e.printStackTrace();
            new File(localPath).delete();
            if (null != callback) {
                callback.onFailure();
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

            if (null != os) {
                try {
                    os.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    public static void loadResource(String url, LoadCallback callback) {
        // The prefix test ignores case and also matches https; remote files go through
        // downloadFile, which skips the network when the cache file already exists.
        if (url.toLowerCase().startsWith("http")) {
            String path = FileCache.getCachePath(url, false);
            downloadFile(url, path, callback);
        } else if (url.toLowerCase().startsWith("file:///")) {
            String path = FileCache.getCachePath(url, false);
            File fileCache = new File(path);
            if (fileCache.exists()) {
                // A cache hit is counted here, under the callback's lock, without calling it.
                synchronized (ResourceLoader.class) {
                    loadedCount++;
                    if (loadedCount == totalCount) {
                        ViewLoadFinishListener.getInstance().notifyFileDownloadFinish();
                    }
                }
            } else {
                downloadAsset(url, path, callback);
            }
        } else {
            // Any other URL is looked up in the cache first and fetched only when its file is
            // absent.
            String path = FileCache.getCachePath(url, false);
            File f = new File(path);
            if (f.exists()) {
                synchronized (ResourceLoader.class) {
                    loadedCount++;
                    if (loadedCount == totalCount) {
                        ViewLoadFinishListener.getInstance().notifyFileDownloadFinish();
                    }
                }
            } else {
                downloadFile(url, path, callback);
            }
        }
    }

    /**
     * A file already at filePath reports onSuccess(null) at once on the calling thread; otherwise
     * the download runs asynchronously through HttpDownloader, which calls back on an OkHttp
     * thread.
     */
    public static void downloadFile(String url, String filePath, LoadCallback callback) {
        File file = new File(filePath);
        if (file.exists()) {
            if (null != callback) {
                callback.onSuccess(null);
            }
            return;
        }
        HttpDownloader.getInstance().downloadFile(url, filePath, callback);
    }

}
