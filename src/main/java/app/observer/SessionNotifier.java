/*
 * A singleton for session events. notifyAudioOn and notifyShowDiamonds call every registered
 * listener in list order on the caller's thread. Listeners join through addListener, which filters
 * null and duplicates, or appendListener, which does not. reset empties the list and drops the
 * instance.
 */
package app.observer;

import java.util.ArrayList;
import java.util.List;

public class SessionNotifier {
    public static SessionNotifier instance;
    public List<SessionListener> listeners = new ArrayList<>();

    public static SessionNotifier getInstance() {
        if (instance == null) {
            synchronized (SessionNotifier.class) {
                if (instance == null) {
                    instance = new SessionNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(SessionListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds with no checks, so duplicates receive each event more than once.
     */
    public void appendListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void notifyAudioOn() {
        // A listener exception stops the loop and propagates to the caller.
        for (SessionListener listener : listeners) {
            listener.onAudioOn();
        }
    }

    public void notifyShowDiamonds() {
        for (SessionListener listener : listeners) {
            listener.onShowDiamonds();
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        instance = null;
    }

    public interface SessionListener {
        void onAudioOn();

        void onShowDiamonds();
    }
}
