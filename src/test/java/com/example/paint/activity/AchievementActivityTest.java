/*
 * Exercises the achievement screen's two tabs through shared static state. AchievementRegistry and
 * TaskManager are driven to claimable states before the activity is built, so the lists and badge
 * start from those states. claimOfRow finds a row's claim button in a tab's list, and badge reads
 * the count on the profit view. Both advance the main looper first, so pending layout and updates
 * have landed before they read. The second test checks that the data extra selects the tasks tab
 * on open.
 */
package com.example.paint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.profit.achievement.AchievementRegistry;
import app.task.BaseTask;
import app.task.TaskManager;
import app.task.TaskType;
import app.util.ActionTracker;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.R;
import com.example.paint.bean.Entry;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AchievementActivityTest {

    static View claimOfRow(AchievementActivity activity, int page, int position) {
        // page indexes the fragment manager's list; callers use 0 for achievements and 1 for
        // tasks.
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // Scrolling and then idling one second lays the row out; without it
        // findViewHolderForAdapterPosition can return null and the chained call throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.claim);
    }

    static String badge(AchievementActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView profit = activity.findViewById(R.id.profit);
        // A hidden badge reads as the empty string, so callers compare one string whether or not
        // it shows.
        return profit.getVisibility() == View.VISIBLE ? profit.getText().toString() : "";
    }

    /** A finished picture and a task at its target are claimed from the two tabs. */
    @Test
    public void achievementsAndTasksAreClaimedFromTheirTabs() {
        // a picture finished as ColoringActivity reports it, and the plain counter driven to its target
        AchievementRegistry.notifyColoredPicture();
        TaskManager.dispatch(new Entry(), TaskType.QuiteAddictive, TaskType.CanNotStop, TaskType.Bowl, TaskType.Challenge);
        // Takes the task by its index in TaskManager's list; the claimOfRow calls later use row 3
        // of the tasks tab for it.
        BaseTask task = TaskManager.getTasks().get(3);
        // Dispatches the task's own type repeatedly; isLocked turning true is taken as the task
        // reaching its target.
        while (!task.isLocked()) {
            TaskManager.dispatch(null, task.getType());
        }

        AchievementActivity activity = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Two claimable items at the start: the finished-picture achievement and the task at its
        // target.
        assertEquals("2", badge(activity));
        View claim = claimOfRow(activity, 0, 0);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        // Clicked twice: the balance must still equal one reward, so the second click pays
        // nothing.
        claim.performClick();
        assertEquals(AchievementRegistry.getAchievements().get(0).getRewardPoints(), ActionTracker.getBalance());
        assertEquals("1", badge(activity));

        ((View) ((CommonNavigator) activity.magicIndicator.navigator).titleViews.get(1)).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        claim = claimOfRow(activity, 1, 3);
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        claim.performClick();
        // Claiming the task stores an unlock flag under its group id; the badge then empties,
        // _profit_ reads 0 and the screen closes.
        assertTrue(PrefUtil.getBoolean(App.getInstance(), BaseTask.UNLOCK_KEY_PREFIX + task.getGroupInfo().id, false));
        assertEquals("", badge(activity));
        assertEquals(0, PrefUtil.getInt(App.getInstance(), "_profit_", 0));
        assertTrue(activity.isFinishing());
    }

    /** The reward gallery opens the screen on its tasks tab. */
    @Test
    public void dataExtraOpensTheTasksTab() {
        Intent intent = new Intent(App.getInstance(), AchievementActivity.class).putExtra("data", true);
        AchievementActivity activity = Robolectric.buildActivity(AchievementActivity.class, intent).setup().get();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
