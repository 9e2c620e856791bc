/*
 * A process-wide singleton that fans entry events out to registered EntryListener objects.
 * notifyEntryCleared and notifyEntrySaved call each listener in registration order on the calling
 * thread. reset empties the list and drops the instance, so the next getInstance call builds a new
 * one.
 */
package app.observer;

import com.example.paint.bean.Entry;

import java.util.ArrayList;
import java.util.List;

public class EntryNotifier {
    public static EntryNotifier instance;
    public List<EntryListener> listeners = new ArrayList<>();

    /**
     * Creates the instance lazily, checking once outside the class lock and again inside it.
     */
    public static EntryNotifier getInstance() {
        if (instance == null) {
            synchronized (EntryNotifier.class) {
                if (instance == null) {
                    instance = new EntryNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(EntryListener listener) {
        // Null and already-registered listeners are ignored, so each listener is held at most
        // once.
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void notifyEntryCleared(Entry entry) {
        // An exception from a listener ends the loop and reaches the caller. Listeners after it
        // are not called.
        for (EntryListener listener : listeners) {
            listener.onEntryCleared(entry);
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        // Code still holding the old instance keeps a notifier with an empty list.
        instance = null;
    }

    public void removeListener(EntryListener listener) {
        listeners.remove(listener);
    }

    public void notifyEntrySaved(Entry entry) {
        for (EntryListener listener : listeners) {
            listener.onEntrySaved(entry);
        }
    }

    public interface EntryListener {
        void onEntryCleared(Entry entry);
        void onEntrySaved(Entry entry);
    }
}
