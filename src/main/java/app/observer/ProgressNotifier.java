/*
 * A singleton that carries two progress events, done and open-shop, to registered listeners. Each
 * notify method walks the list in registration order and swallows exceptions from single
 * listeners, so one failure does not block the rest. addListener ignores null and duplicates.
 * reset empties the list and drops the instance, so the next getInstance call starts with no
 * listeners.
 */
package app.observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressNotifier {
    public static ProgressNotifier instance;
    public List<ProgressListener> listeners = new ArrayList<>();

    public static ProgressNotifier getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                if (instance == null) {
                    instance = new ProgressNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(ProgressListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public void notifyOpenShop() {
        // Iterates the live list, not a copy.
        Iterator<ProgressListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            try {
                // Exceptions from one listener are dropped and delivery continues with the next.
                iterator.next().onOpenShop();
            } catch (Exception e) {
            }
        }
    }

    public void notifyDone() {
        Iterator<ProgressListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            try {
                // Uses the same catch-and-continue loop as notifyOpenShop.
                iterator.next().onDone();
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

    public interface ProgressListener {
        void onDone();

        void onOpenShop();
    }
}
