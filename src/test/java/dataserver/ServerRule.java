package dataserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.download.HttpDownloader;
import app.storage.ColoringDatabase;
import app.storage.EntryCache;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the data server for one test, points the app's client at it (the paint.server setting)
 * and starts the app's caches empty.
 */
public class ServerRule extends ExternalResource {
    public DataServer server;
    public int port;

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

    /**
     * Runs the main looper, 20 ms of its time per step, until the condition holds (background
     * work: OkHttp, Rx, Glide, the painting engine).
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
