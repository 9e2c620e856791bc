/*
 * Counts distinct group ids passed to advance, saving them as one "="-joined string under "_pre_"
 * plus the type label, and their number under the inherited progress key. Every read and write
 * goes through PrefUtil with the App instance, so the state outlives this object. Once the lock
 * flag is set, advance ignores input, and complete then sets the done flag, which also stops it.
 */
package app.task;

import app.util.PrefUtil;
import app.util.StringUtils;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.Arrays;
import java.util.List;

public final class BowlTask extends BaseTask {

    /**
     * Only the size of this list is read here, which gives a target of 11.
     */
    public List<String> pictureIds = Arrays.asList("5", "4", "7", "20", "16",
            "18", "14", "10", "9", "13", "15");

    @Override
    public void advance(Entry entry) {
        if (isDone()) {
            return;
        }

        if (isLocked()) {
            return;
        }

        String ids = PrefUtil.getString(App.getInstance(), "_pre_" + getType().label, null);
        if (StringUtils.isEmpty(ids)) {
            PrefUtil.put(App.getInstance(), "_pre_" + getType().label, entry.groupId);
            PrefUtil.put(App.getInstance(), progressKey + getType().label, 1);
        } else {
            List<String> currentPics = Arrays.asList(ids.split("="));
            // A group id already in the stored list returns here, so each id counts at most once.
            if (currentPics.contains(entry.groupId)) {
                return;
            }
            // Example: with ten ids stored, an eleventh new id gives next = 11, which meets the
            // target of 11. The task locks and calls onTargetReached without writing the id or the
            // count, so getProgress stays at 10.
            int next = currentPics.size() + 1;
            if (next >= getTarget()) {
                PrefUtil.put(App.getInstance(), lockKey + getType().label, true);
                onTargetReached();
            } else {
                ids += "=";
                ids += entry.groupId;

                PrefUtil.put(App.getInstance(), "_pre_" + getType().label, ids);
                PrefUtil.put(App.getInstance(), progressKey + getType().label, next);
            }
        }
    }

    @Override
    public void complete() {
        PrefUtil.put(App.getInstance(), doneKey + getType().label, true);
        onCompleted();
    }

    @Override
    public int getTarget() {
        return pictureIds.size();
    }

    @Override
    public int getProgress() {
        return PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0);
    }

    @Override
    public TaskType getType() {
        return TaskType.Bowl;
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
        return R.string.task_bowl_title;
    }

    @Override
    public int getAimResId() {
        return R.string.task_bowl_aim;
    }

    @Override
    public int getOnIconRes() {
        return R.mipmap.task_bowl_on;
    }

    @Override
    public int getOffIconRes() {
        return R.mipmap.task_bowl_off;
    }
}
