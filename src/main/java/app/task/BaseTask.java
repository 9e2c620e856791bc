package app.task;

import app.observer.ProgressNotifier;
import app.profit.ProfitAdjuster;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;

/**
 * Base of the nine tasks. Each stores its state under one of the key prefixes plus its type's
 * label. Reaching the target locks the task: its reward can be claimed and the profit badge goes
 * up. Claiming (complete) unlocks the task's reward group, takes the badge down and reports done.
 */
public abstract class BaseTask extends ProfitAdjuster {
    /**
     * Prefix of the "reward group unlocked" flag; the group id follows it.
     */
    public static final String UNLOCK_KEY_PREFIX = "_task_unlock_";

    public String progressKey = "_task_progress_";
    public String lockKey = "_task_lock_";
    public String doneKey = "_task_done_";
    public String countKey = "_task_count_";

    public abstract void advance(Entry entry);

    public abstract void complete();

    public abstract int getTarget();

    public abstract int getProgress();

    public abstract TaskType getType();

    /**
     * The reward has been claimed.
     */
    public abstract boolean isDone();

    /**
     * The target has been reached and the reward can be claimed.
     */
    public abstract boolean isLocked();

    public abstract int getTitleResId();

    public abstract int getAimResId();

    public abstract int getOnIconRes();

    public abstract int getOffIconRes();

    public void onTargetReached() {
        increaseProfit();
    }

    public void onCompleted() {
        PrefUtil.put(App.getInstance(), UNLOCK_KEY_PREFIX + getGroupInfo().id, true);
        decreaseProfit();
        ProgressNotifier.getInstance().notifyDone();
    }

    /**
     * The reward group this task unlocks; its id is the task type's label.
     */
    public Group getGroupInfo() {
        Group group = new Group();
        group.id = getType().label;
        return group;
    }

    public int getNameRes() {
        return getTitleResId();
    }

    public int getDescRes() {
        return getAimResId();
    }

    public CharSequence getTitle() {
        return App.getInstance().getString(getTitleResId());
    }

    public CharSequence getSubtitle() {
        return App.getInstance().getString(getAimResId());
    }
}
