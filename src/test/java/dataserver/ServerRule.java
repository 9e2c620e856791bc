package dataserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.download.HttpDownloader;
import app.storage.ColoringDatabase;
import app.storage.EntryCache;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the data server for one test, points the app's client at it (the paint.server setting)
 * and starts the app's caches empty.
 */
public class ServerRule extends ExternalResource {
    public DataServer server;
    private int port;

    @Override
    protected void before() throws IOException {
        server = DataServer.start(0);
        port = server.getPort();
        System.setProperty("paint.server", server.baseUrl());
        HttpDownloader.getInstance().client = null;
        ColoringDatabase.instance = null;
        EntryCache.cachedLists.clear();
        EntryCache.counters.clear();
        EntryCache.groupedEntries.clear();
        EntryCache.groupedEntriesSnapshot.clear();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("paint.server");
        HttpDownloader.getInstance().client = null;
    }

    /** Starts the server again on the port it had. */
    public void restart() throws IOException {
        server = DataServer.start(port);
    }

    /** Runs the main looper until the condition holds (background work: OkHttp, Rx, Glide). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
