package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for posting work to the UI thread. getHandler, get and
 * getInstance all return it.
 */
public final class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

    public static Handler get() {
        return handler;
    }

    public static Handler getInstance() {
        return handler;
    }
}
