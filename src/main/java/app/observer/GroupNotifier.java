/*
 * A singleton for group events. notifyGroupCleared and notifyGroupChanged call every registered
 * listener in list order on the caller's thread, and the second passes the changed Group.
 * Listeners join through addListener, which skips null and duplicates, or through appendListener,
 * which does neither. reset empties the list and drops the instance.
 */
package app.observer;

import com.example.paint.bean.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupNotifier {
    public static GroupNotifier instance;
    public List<GroupListener> listeners = new ArrayList<>();

    public static GroupNotifier getInstance() {
        if (instance == null) {
            synchronized (GroupNotifier.class) {
                if (instance == null) {
                    instance = new GroupNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(GroupListener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(GroupListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds without any check, so a listener appended twice is called twice per event. A null entry
     * makes the notify loops throw.
     */
    public void appendListener(GroupListener listener) {
        listeners.add(listener);
    }

    public void notifyGroupCleared() {
        // Iterates the live list. A listener that throws stops delivery to those after it.
        for (GroupListener listener : listeners) {
            listener.onGroupCleared();
        }
    }

    public void notifyGroupChanged(Group group) {
        for (GroupListener listener : listeners) {
            listener.onGroupChanged(group);
        }
    }

    public void reset() {
        if (listeners != null) {
            listeners.clear();
        }
        instance = null;
    }

    public interface GroupListener {
        void onGroupCleared();

        void onGroupChanged(Group group);
    }
}
