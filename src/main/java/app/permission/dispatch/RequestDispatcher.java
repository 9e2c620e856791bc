/*
 * Keeps pending permission requests under increasing int keys and launches BridgeActivity with
 * that key. The activity peeks at the request when it starts and takes it out when the result
 * arrives.
 */
package app.permission.dispatch;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands each request to a new BridgeActivity and keeps it until that activity has the answer.
 */
public class RequestDispatcher {
    public static final String KEY_REQUEST = "request";
    public static RequestDispatcher instance;
    public final SparseArray<PermissionIntent> pending = new SparseArray<>();
    public int nextKey = 1;

    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    public synchronized void dispatch(PermissionIntent request) {
        // Keys start at 1, so an intent without the extra, which reads as the default 0, never
        // matches a pending request.
        int key = nextKey++;
        pending.put(key, request);
        Intent intent = new Intent(request.source.getContext(), BridgeActivity.class);
        intent.putExtra(KEY_REQUEST, key);
        request.source.startIntent(intent);
    }

    public synchronized PermissionIntent take(int key) {
        PermissionIntent request = pending.get(key);
        // take removes the entry so each result is delivered once. peek, by contrast, leaves the
        // entry in place for a recreated activity.
        pending.remove(key);
        return request;
    }

    public synchronized PermissionIntent peek(int key) {
        return pending.get(key);
    }
}
