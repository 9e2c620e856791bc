/*
 * A singleton that broadcasts audio pause, resume and stop events to registered listeners in
 * registration order on the calling thread. PurchaseManager.setSubscriptionStatus calls
 * notifyResume after every status change. Listeners join through addListener, which ignores null
 * and duplicates, or appendListener, which has no checks. reset empties the list and drops the
 * instance.
 */
package app.observer;

import java.util.ArrayList;
import java.util.List;

public class LifecycleNotifier {
    public static LifecycleNotifier instance;
    public List<LifecycleListener> listeners = new ArrayList<>();

    public static LifecycleNotifier getInstance() {
        if (instance == null) {
            synchronized (LifecycleNotifier.class) {
                if (instance == null) {
                    instance = new LifecycleNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(LifecycleListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Has no null or duplicate check, so a listener appended twice receives every event twice.
     */
    public void appendListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void notifyStop() {
        // A listener that throws stops the loop and the exception reaches the caller. In
        // setSubscriptionStatus the flag has already been written by that point.
        for (LifecycleListener listener : listeners) {
            listener.onAudioStopped();
        }
    }

    public void notifyResume() {
        for (LifecycleListener listener : listeners) {
            listener.onAudioResumed();
        }
    }

    public void notifyPause() {
        for (LifecycleListener listener : listeners) {
            listener.onAudioPaused();
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        instance = null;
    }

    public interface LifecycleListener {
        void onAudioPaused();

        void onAudioResumed();

        void onAudioStopped();
    }
}
