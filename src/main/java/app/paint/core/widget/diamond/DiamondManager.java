/*
 * Keeps the diamond counter listeners in a lazily created singleton and calls updateNumber on each
 * of them whenever the balance changes.
 */
package app.paint.core.widget.diamond;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the diamond counters that the balance changed; ActionTracker notifies after every change.
 */
public class DiamondManager {
    public static DiamondManager instance;
    public List<DiamondListener> listeners = new ArrayList<>();

    public static synchronized DiamondManager getInstance() {
        if (instance == null) {
            instance = new DiamondManager();
        }
        return instance;
    }

    public void addListener(DiamondListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiamondListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        // Iterating over a copy lets a listener add or remove listeners inside updateNumber
        // without a ConcurrentModificationException.
        for (DiamondListener listener : new ArrayList<>(listeners)) {
            listener.updateNumber();
        }
    }

    public interface DiamondListener {
        void updateNumber();
    }
}
