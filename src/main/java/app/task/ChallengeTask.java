/*
 * Counts the distinct days of the current month on which entries arrive. The day numbers are saved
 * as one "=="-joined string under monthDataKey plus the label, and their number under the
 * inherited count key. The month last seen is kept under monthKey, so a new month, or an entry
 * from another month, wipes the list. When an entry would complete a full list for its month, the
 * task locks and calls onTargetReached. getTarget and getProgress both read the current month from
 * Calendar, so their answers shift when the month turns.
 */
package app.task;

import app.util.CalendarUtils;
import app.util.PrefUtil;
import app.util.StringUtils;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class ChallengeTask extends BaseTask {

    /**
     * These are prefixes for the stored month number and for the stored day list; each is joined
     * with the type label to form its key.
     */
    public String monthKey = "_pre_month_";
    public String monthDataKey = "_pre_month_data_";

    @Override
    public void advance(Entry entry) {
        if (isDone()) {
            return;
        }

        if (isLocked()) {
            return;
        }

        // Entries with a negative month are ignored, and so are reward entries, whose month holds a
        // string resource id.
        if (entry.month < 0 || "_task_reward_".equals(entry.groupId)) {
            return;
        }

        // Calendar.MONTH is zero-based, with January as 0, and entry.month is compared with it
        // directly, so entries must use the same numbering.
        int current = Calendar.getInstance().get(Calendar.MONTH);
        // The first call in a new month starts an empty day list.
        if (PrefUtil.getInt(App.getInstance(), monthKey + getType().label, current) != current) {
            PrefUtil.put(App.getInstance(), monthDataKey + getType().label, "");
        }
        // The month is saved after the check, so getProgress can match the stored month against
        // the present one.
        PrefUtil.put(App.getInstance(), monthKey + getType().label, current);
        // An entry dated in a month other than the current one clears progress instead of adding
        // to it.
        if (entry.month != current) {
            PrefUtil.put(App.getInstance(), countKey + getType().label, 0);
            PrefUtil.put(App.getInstance(), monthDataKey + getType().label, "");
        } else {
            String data = PrefUtil.getString(App.getInstance(), monthDataKey + getType().label, null);
            if (StringUtils.isEmpty(data)) {
                String day = String.valueOf(entry.day);
                PrefUtil.put(App.getInstance(), monthDataKey + getType().label, day);
                PrefUtil.put(App.getInstance(), countKey + getType().label, 1);
            } else {
                List<String> list = Arrays.asList(data.split("=="));
                if (!list.contains(String.valueOf(entry.day))) {
                    data += "==";
                    data += String.valueOf(entry.day);

                    // Example: in a 30-day month with 29 days stored, a new thirtieth day gives 29
                    // + 1 = 30, which is at least 30. The task locks, and the list and count stay
                    // at 29.
                    int total = CalendarUtils.getDaysInMonth(entry.month, entry.year);
                    if (list.size() + 1 >= total) {
                        PrefUtil.put(App.getInstance(), lockKey + getType().label, true);
                        onTargetReached();
                    } else {
                        PrefUtil.put(App.getInstance(), monthDataKey + getType().label, data);
                        PrefUtil.put(App.getInstance(), countKey + getType().label, list.size() + 1);
                    }
                }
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
        return CalendarUtils.getDaysInMonth(Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    public int getProgress() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        if (month == PrefUtil.getInt(App.getInstance(), monthKey + getType().label, 0)) {
            return PrefUtil.getInt(App.getInstance(), countKey + getType().label, 0);
        }
        return 0;
    }

    @Override
    public TaskType getType() {
        return TaskType.Challenge;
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
        return R.string.task_challenge_title;
    }

    @Override
    public int getAimResId() {
        return R.string.task_challenge_aim;
    }

    @Override
    public int getOnIconRes() {
        return R.mipmap.task_challenge_on;
    }

    @Override
    public int getOffIconRes() {
        return R.mipmap.task_challenge_off;
    }
}
