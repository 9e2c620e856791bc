/*
 * A singleton that notifies its listeners only once. The first call to fire sets fired and calls
 * every listener from a snapshot copy; later calls return at once. reset clears the listeners and
 * drops the instance, so a fresh instance from getInstance can fire again. PurchaseManager calls
 * fire after a subscription succeeds.
 */
package app.observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FireOnceNotifier {
    public static FireOnceNotifier instance;
    /**
     * This is never set back to false on the same instance; only a new instance created after
     * reset starts unfired.
     */
    public boolean fired = false;
    public List<FireOnceListener> listeners = new ArrayList<>();

    public static FireOnceNotifier getInstance() {
        if (instance == null) {
            synchronized (FireOnceNotifier.class) {
                if (instance == null) {
                    instance = new FireOnceNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners added after fire are never called by this instance.
     */
    public void addListener(FireOnceListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(FireOnceListener listener) {
        listeners.remove(listener);
    }

    public void fire() {
        if (fired) return;
        fired = true;
        // Iterating a copy lets a listener add or remove listeners inside onFire without breaking
        // the loop.
        Iterator<FireOnceListener> iterator = new ArrayList<>(listeners).iterator();
        while (iterator.hasNext()) {
            try {
                // An exception from one listener is discarded so the remaining listeners still
                // run.
                iterator.next().onFire();
            } catch (Exception e) {
            }
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        instance = null;
    }

    public interface FireOnceListener {
        void onFire();
    }
}
