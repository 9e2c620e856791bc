/*
 * Counts calls to advance made on one calendar day, toward a target of 20. The day is stored as a
 * "yyyy/MM/dd" string under "_date_" plus the label, and the count under the inherited progress
 * key. A call on any other day replaces the date with today and restarts the count at 1.
 * getProgress formats today the same way and reports the stored count only when the dates match,
 * so it shows 0 from the start of a new day until advance runs.
 */
package app.task;

import app.util.PrefUtil;
import app.util.StringUtils;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.text.SimpleDateFormat;

public final class QuiteAddictiveTask extends BaseTask {

    @Override
    public void advance(Entry entry) {
        if (isDone()) {
            return;
        }

        if (isLocked()) {
            return;
        }

        String date = PrefUtil.getString(App.getInstance(), "_date_" + getType().label, null);
        // A new formatter is made on each call, because SimpleDateFormat instances are not
        // thread-safe; the date uses the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String today = simpleDateFormat.format(System.currentTimeMillis());
        if (StringUtils.isEmpty(date)) {
            PrefUtil.put(App.getInstance(), "_date_" + getType().label, today);
            PrefUtil.put(App.getInstance(), progressKey + getType().label, 1);
        } else {
            // Both strings come from the same pattern, so this compares calendar days.
            if (date.equalsIgnoreCase(today)) {
                int progress = PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0);
                progress += 1;
                // Example: with 19 stored for today, the twentieth call gives 20, which is at
                // least 20, so the task locks and 19 stays stored.
                if (progress >= getTarget()) {
                    PrefUtil.put(App.getInstance(), lockKey + getType().label, true);
                    onTargetReached();
                } else {
                    PrefUtil.put(App.getInstance(), progressKey + getType().label, progress);
                }
            } else {
                PrefUtil.put(App.getInstance(), "_date_" + getType().label, today);
                PrefUtil.put(App.getInstance(), progressKey + getType().label, 1);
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
        return 20;
    }

    @Override
    public int getProgress() {
        String date = PrefUtil.getString(App.getInstance(), "_date_" + getType().label, null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String today = simpleDateFormat.format(System.currentTimeMillis());
        // No stored date means advance has not yet counted anything.
        if (StringUtils.isEmpty(date)) {
            return 0;
        } else {
            if (date.equalsIgnoreCase(today)) {
                return PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0);
            } else {
                return 0;
            }
        }
    }

    @Override
    public TaskType getType() {
        return TaskType.QuiteAddictive;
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
        return R.string.task_quite_addictive_title;
    }

    @Override
    public int getAimResId() {
        return R.string.task_quite_addictive_aim;
    }

    @Override
    public int getOnIconRes() {
        return R.mipmap.task_qa_on;
    }

    @Override
    public int getOffIconRes() {
        return R.mipmap.task_qa_off;
    }
}
