/*
 * Holds one instance of each task type and routes entries to them by type.
 */
package app.task;

import com.example.paint.bean.Entry;

import java.util.Arrays;
import java.util.List;

public class TaskManager {
    /**
     * Arrays.asList gives a fixed-size list, so its elements can be replaced but not added or
     * removed.
     */
    public static List<BaseTask> tasks = Arrays.asList(
            new QuiteAddictiveTask(),
            new LoyalPlayerTask(),
            new TimeMoneyTask(),
            new CanNotStopTask(),
            new CollectorTask(),
            new ShareTask(),
            new BowlTask(),
            new ChallengeTask(),
            new RelaxTask()
    );

    public static final Object lock = new Object();

    public static List<BaseTask> getTasks() {
        return tasks;
    }

    /**
     * Under the shared lock, each given type advances every matching task, in the order the types
     * are passed. A type passed twice advances twice, and passing no types does nothing.
     */
    public static void dispatch(Entry entry, TaskType... types) {
        synchronized (lock) {
            for (TaskType type : types) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getType() == type) {
                        tasks.get(i).advance(entry);
                    }
                }
            }
        }
    }
}
