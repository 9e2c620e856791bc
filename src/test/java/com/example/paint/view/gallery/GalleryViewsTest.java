/*
 * Robolectric tests cover the three gallery pages inflated into a bare FragmentActivity host, each
 * fed a Group and loading its data from the local server that ServerRule runs. page() inflates a
 * layout, makes it the host's content and hands the group to whichever page type it is. opened()
 * pops the next started activity, checks that it is PaintActivity and returns its "data" Entry.
 * Each test polls with waitFor until asynchronous loading settles, then clicks and checks started
 * intents, dialogs and notifier callbacks. The singleton notifiers are reset around their use
 * because they outlive a single test.
 */
package com.example.paint.view.gallery;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.PurchaseManager;
import app.dialog.ItemActionDialog;
import app.dialog.TaskAcquireDialog;
import app.observer.EntryNotifier;
import app.observer.FireOnceNotifier;
import app.observer.GroupNotifier;
import app.task.TaskManager;

import com.example.paint.R;
import com.example.paint.activity.AchievementActivity;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;

import dataserver.DataServer;
import dataserver.ServerRule;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gallery's pages, each as GalleryFragment makes it: its layout, then its group. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * JUnit creates a new test instance per test method, so each test gets its own host activity.
     */
    public final Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * The cast is unchecked, so the caller's declared type must match the layout's root view or
     * the assignment at the call site fails.
     */
    public <T extends View> T page(int layout, String groupId) {
        T view = (T) host.getLayoutInflater().inflate(layout, null);
        host.setContentView(view);
        Group group = new Group();
        group.id = groupId;
        // The three checks are independent. RewardGallery is given its group through loadGroup,
        // and a view matching none of the types gets no group at all.
        if (view instanceof GalleryView) {
            ((GalleryView) view).setGroup(group);
        }
        if (view instanceof AllGalleryView) {
            ((AllGalleryView) view).setGroup(group);
        }
        if (view instanceof RewardGallery) {
            ((RewardGallery) view).loadGroup(group);
        }
        return view;
    }

    public Entry opened() {
        // Returns null when nothing was started, which fails at getComponent rather than at an
        // assertion.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra("data");
    }

    @Test
    public void allShowsEachGroupWithItsFirstTwoPicturesAndItsActionOpensTheGroup() throws Exception {
        AllGalleryView all = page(R.layout.all_gallery_view, "all");
        // The served data yields three group rows: houses, nights and mixed.
        waitFor(() -> all.recyclerView.getChildCount() == 3);
        List<String> opened = new ArrayList<>();
        // Clicking both items in each row must open that group's first and second pictures in row
        // order.
        for (int row = 0; row < 3; row++) {
            View item = all.recyclerView.getChildAt(row);
            item.findViewById(R.id.entryItem1).performClick();
            opened.add(opened().id);
            item.findViewById(R.id.entryItem2).performClick();
            opened.add(opened().id);
        }
        assertEquals(List.of("houses-01", "houses-02", "nights-01", "nights-02", "mixed-01", "mixed-02"), opened);

        List<Group> chosen = new ArrayList<>();
        // The listener sits on a process-wide singleton, so it is reset at the end to keep it from
        // seeing other tests' changes.
        GroupNotifier.getInstance().addListener(new GroupNotifier.GroupListener() {
            public void onGroupCleared() {
            }

            public void onGroupChanged(Group group) {
                chosen.add(group);
            }
        });
        View nights = all.recyclerView.getChildAt(1);
        assertEquals("Nights", ((TextView) nights.findViewById(R.id.title)).getText().toString());
        nights.findViewById(R.id.action).performClick();
        assertEquals("nights", chosen.get(0).id);
        GroupNotifier.getInstance().reset();
    }

    @Test
    public void aGroupsGridLoadsTheNextPageAtItsEnd() throws Exception {
        GalleryView houses = page(R.layout.gallery_view, "houses");
        // The first page holds 24 entries.
        waitFor(() -> houses.entries.size() == 24);
        RecyclerView grid = houses.recyclerView;
        waitFor(() -> grid.getChildCount() > 0);
        // A scroll far past the end reaches the grid's last item, which triggers the next page and
        // brings the total to 30.
        grid.scrollBy(0, 100000);
        waitFor(() -> houses.entries.size() == 30);
        assertEquals("houses-30", houses.entries.get(29).id);
        // The adapter reports one item more than the 30 entries.
        assertEquals(31, grid.getAdapter().getItemCount());
    }

    @Test
    public void theGridFollowsPaintingAndSubscriptionNotices() throws Exception {
        // Both singletons are reset before the page registers with them, so listeners left by
        // earlier tests do not react to these notices.
        EntryNotifier.getInstance().reset();
        FireOnceNotifier.getInstance().reset();
        GalleryView houses = page(R.layout.gallery_view, "houses");
        RecyclerView grid = houses.recyclerView;
        waitFor(() -> grid.getChildCount() > 3);

        Entry painted = new Entry();
        painted.id = "houses-01";
        painted.groupId = "houses";
        painted.pictureUrl = "/saved/houses-01.png";
        painted.status = 2;
        // Saving a finished entry (status 2) must replace entry 0's status and picture in the
        // grid, and clicking it then shows ItemActionDialog.
        EntryNotifier.getInstance().notifyEntrySaved(painted);
        waitFor(() -> houses.entries.get(0).status == 2 && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(painted.pictureUrl, houses.entries.get(0).pictureUrl);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ItemActionDialog);

        // The holder at position 3 can be null until it is laid out, so it is checked before its
        // VIP tag is read.
        Predicate<Boolean> vipTag = shown -> grid.findViewHolderForAdapterPosition(3) != null
                && grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tagVip).isShown() == shown;
        waitFor(() -> vipTag.test(true));
        PurchaseManager.setSubscriptionStatus(true);
        // Setting the subscription alone is not enough; the tag hides only after the fire-once
        // notice reaches the grid.
        FireOnceNotifier.getInstance().fire();
        waitFor(() -> vipTag.test(false));
    }

    @Test
    public void rewardPairsStayLockedUntilTheirTaskIsClaimed() throws Exception {
        RewardGallery rewards = page(R.layout.gallery_task_view, "_task_reward_");
        waitFor(() -> rewards.recyclerView.getChildCount() > 0);
        // The reward gallery reports 9 items.
        assertEquals(9, rewards.recyclerView.getAdapter().getItemCount());
        View first = rewards.recyclerView.getChildAt(0);
        // Relies on the data map's iteration order matching the row order.
        Group task = rewards.data.keySet().iterator().next();
        assertEquals(task.name, ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertTrue(first.findViewById(R.id.reward1).findViewById(R.id.locker).isShown());
        assertTrue(first.findViewById(R.id.reward2).findViewById(R.id.locker).isShown());

        // A locked reward opens TaskAcquireDialog for its task, whose action starts
        // AchievementActivity with the boolean extra "data" set to true.
        first.findViewById(R.id.reward2).findViewById(R.id.locker).performClick();
        TaskAcquireDialog dialog = (TaskAcquireDialog) ShadowDialog.getLatestDialog();
        assertEquals(task.name, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.action).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AchievementActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("data", false));

        // Two seconds of main-looper time are run so that posted work settles before the task is
        // completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Completing the first task must unlock reward1 in the first row, which then opens
        // reward-01.
        TaskManager.getTasks().get(0).complete();
        waitFor(() -> !rewards.recyclerView.getChildAt(0).findViewById(R.id.reward1).findViewById(R.id.locker).isShown());
        rewards.recyclerView.getChildAt(0).findViewById(R.id.reward1).performClick();
        assertEquals("reward-01", opened().id);
    }

    @Test
    public void eachPageGetsItsListBackWhenDetachedAndAttachedAgain() throws Exception {
        AllGalleryView all = page(R.layout.all_gallery_view, "all");
        waitFor(() -> all.recyclerView.getChildCount() == 3);
        RewardGallery rewards = page(R.layout.gallery_task_view, "_task_reward_");
        waitFor(() -> rewards.recyclerView.getChildCount() > 0);
        GalleryView houses = page(R.layout.gallery_view, "houses");
        waitFor(() -> houses.recyclerView.getChildCount() > 0);

        // Swapping the content view detaches the previous page. Each page must show its rows again
        // when reattached, and houses must still page on scroll.
        host.setContentView(all);
        waitFor(() -> all.recyclerView.getChildCount() == 3);
        host.setContentView(rewards);
        waitFor(() -> rewards.recyclerView.getChildCount() > 0);
        host.setContentView(houses);
        waitFor(() -> houses.recyclerView.getChildCount() > 0);
        houses.recyclerView.scrollBy(0, 100000);
        waitFor(() -> houses.entries.size() == 30);
    }

    @Test
    public void aGridSetToAnotherGroupShowsOnlyThatGroup() throws Exception {
        GalleryView grid = page(R.layout.gallery_view, "nights");
        // The nights group serves 10 entries.
        waitFor(() -> grid.entries.size() == 10);
        Group mixed = new Group();
        mixed.id = "mixed";
        grid.setGroup(mixed);
        waitFor(() -> grid.entries.stream().anyMatch(entry -> entry.id.equals("mixed-06")));
        // Once mixed-06 arrives the count must be exactly 6, so no nights entries remain after the
        // group change.
        assertEquals(6, grid.entries.size());
    }

    @Test
    public void aRewardReplyWithoutPicturesShowsTheEmptyLayout() throws Exception {
        // The reward endpoint is overridden before the page is built so its first request gets a
        // reply with status 1 and no pictures.
        server.server.server.createContext("/Api/getHwIdailyReward", exchange -> DataServer.send(exchange, 200,
                "application/json", "{\"status\":1}".getBytes(StandardCharsets.UTF_8)));
        RewardGallery rewards = page(R.layout.gallery_task_view, "_task_reward_");
        waitFor(() -> rewards.emptyView.isShown());
    }

    @Test
    public void withTheServerDownTheGridShowsTheNetworkErrorAndRetryLoadsIt() throws Exception {
        // With the server stopped, the first load fails and GalleryView shows its error view.
        server.server.stop();
        GalleryView houses = page(R.layout.gallery_view, "houses");
        waitFor(() -> houses.errorView.isShown());
        // After a restart, retry must load the first page of 24 and hide the error view again.
        server.restart();
        houses.errorView.findViewById(R.id.retry).performClick();
        waitFor(() -> houses.entries.size() == 24);
        assertEquals(View.GONE, houses.errorView.getVisibility());
    }
}
