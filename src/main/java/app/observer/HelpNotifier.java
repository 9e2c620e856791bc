/*
 * A singleton that relays a help request. notifyHelp calls onHelp on each registered listener in
 * order and carries on past any listener that throws. addListener skips null and duplicates, and
 * reset clears the list and drops the instance.
 */
package app.observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HelpNotifier {
    public static HelpNotifier instance;
    public List<HelpListener> listeners = new ArrayList<>();

    public static HelpNotifier getInstance() {
        if (instance == null) {
            synchronized (HelpNotifier.class) {
                if (instance == null) {
                    instance = new HelpNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(HelpListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(HelpListener listener) {
        listeners.remove(listener);
    }

    public void notifyHelp() {
        // Walks the live list directly rather than a copy, unlike FireOnceNotifier.
        Iterator<HelpListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            try {
                // An exception from one listener is discarded and the loop moves on to the next.
                iterator.next().onHelp();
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

    public interface HelpListener {
        void onHelp();
    }
}
