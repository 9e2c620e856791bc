/*
 * Tracks a streak of consecutive calendar days on which advance is called, toward a target of 7.
 * The start of the last counted day is stored as epoch milliseconds under "_pre_" plus the label,
 * with -1 meaning no streak yet, and the streak length is stored under the inherited progress key.
 * Each call measures the hours since that stored midnight: the next day extends the streak, a
 * later day restarts it, and the same day is ignored. Reaching 7 sets the lock flag and calls
 * onTargetReached, which leaves the stored streak at 6.
 */
package app.task;

import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.Calendar;
import java.util.Date;

public final class LoyalPlayerTask extends BaseTask {
    @Override
    public void advance(Entry entry) {
        if (isDone()) {
            return;
        }

        if (isLocked()) {
            return;
        }

        long value = PrefUtil.getLong(App.getInstance(), "_pre_" + getType().label, -1L);
        if (value == -1L) {
            PrefUtil.put(App.getInstance(), "_pre_" + getType().label, startOfDay(System.currentTimeMillis()));
            PrefUtil.put(App.getInstance(), progressKey + getType().label, 1);
        } else {
            long deltaMillis = PrefUtil.getLong(App.getInstance(), "_pre_" + getType().label, -1L);
            deltaMillis = System.currentTimeMillis() - deltaMillis;
            // A stored day start at or after the current time, as when the device clock moves
            // back, restarts the streak from today.
            if (deltaMillis <= 0) {
                PrefUtil.put(App.getInstance(), "_pre_" + getType().label, startOfDay(System.currentTimeMillis()));
                PrefUtil.put(App.getInstance(), progressKey + getType().label, 1);
            } else {
                long ss = 1000;
                int mi = 60;
                int hh = 60;
                // Integer division truncates the hours, so 39 h 59 min counts as 39.
                int hours = (int) (deltaMillis / ss / mi / hh);
                // The next day starts 24 to 48 hours after the start of the stored day
                if (hours >= 24 && hours < 48) {
                    // Example: a stored Monday 00:00 and a call on Tuesday at 15:00 give 39 hours,
                    // so the stored day moves to Tuesday's midnight and the streak grows by one. A
                    // call on Monday at 23:00 gives 23 hours and changes nothing.
                    PrefUtil.put(App.getInstance(), "_pre_" + getType().label, startOfDay(System.currentTimeMillis()));
                    int next = PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0) + 1;
                    if (next >= getTarget()) {
                        PrefUtil.put(App.getInstance(), lockKey + getType().label, true);
                        onTargetReached();
                    } else {
                        PrefUtil.put(App.getInstance(), progressKey + getType().label, next);
                    }
                } else if (hours >= 48) {
                    // A gap of two days or more restarts the streak at 1 from today; a second
                    // start on the same day changes nothing.
                    PrefUtil.put(App.getInstance(), "_pre_" + getType().label, startOfDay(System.currentTimeMillis()));
                    PrefUtil.put(App.getInstance(), progressKey + getType().label, 1);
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
        return 7;
    }

    @Override
    public int getProgress() {
        return PrefUtil.getInt(App.getInstance(), progressKey + getType().label, 0);
    }

    @Override
    public TaskType getType() {
        return TaskType.LoyalPlayers;
    }

    @Override
    public boolean isDone() {
        return PrefUtil.getBoolean(App.getInstance(), doneKey + getType().label, false);
    }

    @Override
    public boolean isLocked() {
        return PrefUtil.getBoolean(App.getInstance(), lockKey + getType().label, false);
    }

    /**
     * Returns midnight of the given time's day in the default time zone by zeroing hour, minute
     * and second; the milliseconds are left as they are.
     */
    public final long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    @Override
    public int getTitleResId() {
        return R.string.task_loyal_player_title;
    }

    @Override
    public int getAimResId() {
        return R.string.task_loyal_player_aim;
    }

    @Override
    public int getOnIconRes() {
        return R.mipmap.task_loyal_on;
    }

    @Override
    public int getOffIconRes() {
        return R.mipmap.task_loyal_off;
    }
}
