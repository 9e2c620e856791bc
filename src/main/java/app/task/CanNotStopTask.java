/*
 * Counts calls to advance toward a fixed target of 100, storing the running count under the
 * inherited progress key plus the type label. After the lock flag is set, advance returns at once,
 * and complete later sets the done flag, which also stops further counting.
 */
package app.task;

import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

public final class CanNotStopTask extends BaseTask {
    @Override
    public void advance(Entry entry) {
        if (isDone()) {
            return;
        }

        if (isLocked()) {
            return;
        }

        // With nothing stored, the default 0 makes the first call save 1.
        int progress = PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0);
        progress += 1;
        // The final step is never saved. A stored 99 becomes 100 here, which sets the lock and
        // calls onTargetReached, so getProgress keeps reporting 99.
        if (progress >= getTarget()) {
            PrefUtil.put(App.getInstance(), lockKey + getType().label, true);
            onTargetReached();
        } else {
            PrefUtil.put(App.getInstance(), progressKey + getType().label, progress);
        }
    }

    @Override
    public void complete() {
        PrefUtil.put(App.getInstance(), doneKey + getType().label, true);
        onCompleted();
    }

    @Override
    public int getTarget() {
        return 100;
    }

    @Override
    public int getProgress() {
        return PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0);
    }

    @Override
    public TaskType getType() {
        return TaskType.CanNotStop;
    }

    @Override
    public boolean isDone() {
        return PrefUtil.getBoolean(App.getInstance(), doneKey + getType().label, false);
    }

    @Override
    public boolean isLocked() {
        return PrefUtil.getBoolean(App.getInstance(), lockKey + getType().label, false);
    }

    @Override
    public int getTitleResId() {
        return R.string.task_can_not_stop_title;
    }

    @Override
    public int getAimResId() {
        return R.string.task_can_not_stop_aim;
    }

    @Override
    public int getOnIconRes() {
        return R.mipmap.task_rid_on;
    }

    @Override
    public int getOffIconRes() {
        return R.mipmap.task_rid_off;
    }
}
