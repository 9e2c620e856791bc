/*
 * A singleton that broadcasts coloring pause, resume and stop events to registered listeners in
 * registration order on the calling thread. Listeners join through addListener, which ignores null
 * and duplicates, or appendListener, which adds with no checks. reset empties the list and drops
 * the instance, so the next getInstance call creates a new, empty notifier.
 */
package app.observer;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotifier {
    public static UpdateNotifier instance;
    public List<UpdateListener> listeners = new ArrayList<>();

    public static UpdateNotifier getInstance() {
        if (instance == null) {
            synchronized (UpdateNotifier.class) {
                if (instance == null) {
                    instance = new UpdateNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(UpdateListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Skips the null and duplicate checks, so an entry added twice is called twice per event.
     */
    public void appendListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void notifyStop() {
        // Iterates the live list. An exception from one listener ends delivery and reaches the
        // caller.
        for (UpdateListener listener : listeners) {
            listener.onColoringStopped();
        }
    }

    public void notifyResume() {
        for (UpdateListener listener : listeners) {
            listener.onColoringResumed();
        }
    }

    public void notifyPause() {
        for (UpdateListener listener : listeners) {
            listener.onColoringPaused();
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        instance = null;
    }

    public interface UpdateListener {
        void onColoringPaused();

        void onColoringResumed();

        void onColoringStopped();
    }
}
