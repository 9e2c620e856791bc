/*
 * A singleton that announces profit changes. notifyProfitChanged calls onProfitChanged on each
 * registered listener in order and discards any exception a listener throws, so later listeners
 * still run. addListener skips null and duplicates. reset clears the list and drops the instance.
 */
package app.observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SafeNotifier {
    public static SafeNotifier instance;
    public List<SafeListener> listeners = new ArrayList<>();

    public static SafeNotifier getInstance() {
        if (instance == null) {
            synchronized (SafeNotifier.class) {
                if (instance == null) {
                    instance = new SafeNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(SafeListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(SafeListener listener) {
        listeners.remove(listener);
    }

    public void notifyProfitChanged() {
        // Walks the live list directly.
        Iterator<SafeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            try {
                // A throwing listener is skipped and the next one is still called.
                iterator.next().onProfitChanged();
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

    public interface SafeListener {
        void onProfitChanged();
    }
}
