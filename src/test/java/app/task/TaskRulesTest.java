/*
 * Exercises TaskManager.dispatch against five task kinds: a plain counter, a same-day counter, a
 * daily streak, a count of distinct groups and a count of distinct days in the current month.
 * Helpers find a task by type, read the _profit_ badge count and build entries. put writes
 * preferences under a prefix plus the type's label, which are the keys the tasks read, so a test
 * can plant earlier state before dispatching. Each test then checks progress, whether the task
 * locked at its target and, for the counter, that the badge rose once.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.CalendarUtils;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.bean.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** How each kind of task counts, locks at its target and raises the profit badge once. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Returns the registered task of the given type. If none is registered, the test fails with an
     * AssertionError naming the type.
     */
    static BaseTask task(TaskType type) {
        for (BaseTask task : TaskManager.getTasks()) {
            if (task.getType() == type) {
                return task;
            }
        }
        throw new AssertionError(type);
    }

    static int profit() {
        return PrefUtil.getInt(App.getInstance(), "_profit_", 0);
    }

    /**
     * The year is set to the current one, so month and day alone decide whether an entry falls in
     * this month.
     */
    static Entry entry(String groupId, int month, int day) {
        Entry entry = new Entry();
        entry.groupId = groupId;
        entry.month = month;
        entry.day = day;
        entry.year = Calendar.getInstance().get(Calendar.YEAR);
        return entry;
    }

    static void put(BaseTask task, String prefix, Object value) {
        PrefUtil.put(App.getInstance(), prefix + task.getType().label, value);
    }

    @Test
    public void plainCounterLocksAtItsTargetAndStops() {
        BaseTask task = task(TaskType.CanNotStop);
        for (int i = 0; i < 99; i++) {
            TaskManager.dispatch(null, TaskType.CanNotStop);
        }
        assertEquals(99, task.getProgress());
        assertFalse(task.isLocked());
        assertEquals(0, profit());
        // A second type listed in the same call counts too. From 99 this reaches the target, and
        // the badge rises to 1 once rather than once per count.
        TaskManager.dispatch(null, TaskType.CanNotStop, TaskType.CanNotStop);
        assertTrue(task.isLocked());
        assertEquals(1, profit());
    }

    @Test
    public void sameDayCountRestartsOnANewDay() {
        BaseTask task = task(TaskType.QuiteAddictive);
        // A stored date in the past makes the next dispatch start the count over, so 15 becomes 1
        // rather than 16.
        put(task, "_date_", "2000/01/01");
        put(task, task.progressKey, 15);
        TaskManager.dispatch(null, TaskType.QuiteAddictive);
        assertEquals(1, task.getProgress());
        // These 18 dispatches bring today's count to 19, which is still below the target. The 20th
        // dispatch locks the task.
        for (int i = 0; i < 18; i++) {
            TaskManager.dispatch(null, TaskType.QuiteAddictive);
        }
        assertFalse(task.isLocked());
        TaskManager.dispatch(null, TaskType.QuiteAddictive);
        assertTrue(task.isLocked());
    }

    @Test
    public void streakGrowsOncePerDayAndBreaksAfterAGap() {
        LoyalPlayerTask task = (LoyalPlayerTask) task(TaskType.LoyalPlayers);
        // Days are compared by their start, so a stored start exactly one DAY earlier counts as
        // yesterday and extends the streak from 3 to 4.
        long today = task.startOfDay(System.currentTimeMillis());
        put(task, "_pre_", today - DAY);
        put(task, task.progressKey, 3);
        TaskManager.dispatch(null, TaskType.LoyalPlayers);
        assertEquals(4, task.getProgress());
        // a second start on the same day
        TaskManager.dispatch(null, TaskType.LoyalPlayers);
        assertEquals(4, task.getProgress());
        // A last start three days back leaves a gap, so the streak restarts at 1.
        put(task, "_pre_", today - 3 * DAY);
        TaskManager.dispatch(null, TaskType.LoyalPlayers);
        assertEquals(1, task.getProgress());
        put(task, "_pre_", today - DAY);
        // From 6, with yesterday as the last start, the next dispatch gives 7, and the assertion
        // shows that this reaches the target.
        put(task, task.progressKey, 6);
        TaskManager.dispatch(null, TaskType.LoyalPlayers);
        assertTrue(task.isLocked());
    }

    @Test
    public void distinctGroupsCountOnce() {
        BaseTask task = task(TaskType.Bowl);
        TaskManager.dispatch(entry("g0", -1, 0), TaskType.Bowl);
        TaskManager.dispatch(entry("g0", -1, 0), TaskType.Bowl);
        TaskManager.dispatch(entry("g1", -1, 0), TaskType.Bowl);
        assertEquals(2, task.getProgress());
        // Adds groups g2 up to g(target-2), one new group each, which leaves progress at target-1.
        // For example, with a target of 10 the loop adds g2 to g8 for a progress of 9.
        for (int i = 2; i < task.getTarget() - 1; i++) {
            TaskManager.dispatch(entry("g" + i, -1, 0), TaskType.Bowl);
        }
        assertFalse(task.isLocked());
        TaskManager.dispatch(entry("last", -1, 0), TaskType.Bowl);
        assertTrue(task.isLocked());
    }

    @Test
    public void everyDayOfTheMonthCountsDistinctDaysOfThisMonth() {
        ChallengeTask task = (ChallengeTask) task(TaskType.Challenge);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // days stored in the month before do not count in this one
        put(task, task.monthKey, (month + 11) % 12);
        put(task, task.monthDataKey, "1==2==3");
        put(task, task.countKey, 3);
        TaskManager.dispatch(entry("g", month, 1), TaskType.Challenge);
        // A repeated day adds nothing, so two dispatches for day 1 count once.
        TaskManager.dispatch(entry("g", month, 1), TaskType.Challenge);
        // a reward entry carries a string id in its month
        TaskManager.dispatch(entry("_task_reward_", month, 2), TaskType.Challenge);
        assertEquals(1, task.getProgress());
        // a picture of another month clears the count; the next day of this month counts again
        TaskManager.dispatch(entry("g", (month + 1) % 12, 1), TaskType.Challenge);
        assertEquals(0, task.getProgress());
        int days = CalendarUtils.getDaysInMonth(month, Calendar.getInstance().get(Calendar.YEAR));
        // Dispatches days 1 to days-1 after the reset. With 31 days, progress reaches 30, and the
        // last day then locks the task.
        for (int day = 1; day < days; day++) {
            TaskManager.dispatch(entry("g", month, day), TaskType.Challenge);
        }
        assertEquals(days - 1, task.getProgress());
        assertFalse(task.isLocked());
        TaskManager.dispatch(entry("g", month, days), TaskType.Challenge);
        assertTrue(task.isLocked());
    }
}
