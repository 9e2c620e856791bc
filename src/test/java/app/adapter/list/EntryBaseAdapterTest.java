/*
 * Drives a group's picture grid in a Robolectric activity and checks which taps start
 * PaintActivity. The first test inflates a GalleryView, waits for its grid to fill, then taps rows
 * by position and reads each launch through opened. The second test binds adapters' view holders
 * by hand, to catch rows that keep showing or acting on what they were bound to before.
 */
package app.adapter.list;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DiamondResultDialog;
import app.dialog.VipDialog;
import app.task.BaseTask;
import app.util.ActionTracker;
import app.util.PrefUtil;

import com.example.paint.R;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.view.gallery.GalleryView;

import dataserver.ServerRule;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tapping a picture of a group's grid opens it by its price. */
@RunWith(RobolectricTestRunner.class)
public class EntryBaseAdapterTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * Built anew for each test, since JUnit makes a fresh instance per test method; setup() takes
     * it to resumed so views can be inflated and activities started from it.
     */
    public final Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    public RecyclerView grid;

    /**
     * Throws NullPointerException if the position has no laid-out view holder, which is why the
     * test waits for more than four children before tapping positions 0 to 4.
     */
    public void tap(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public Entry opened() {
        // getNextStartedActivity removes the intent it returns, so null means nothing was started
        // since the previous call.
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(PaintActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra("data");
    }

    public void tapDiamondPicture(boolean unlocked) {
        // The tap shows a result dialog whose status text says whether the unlock succeeded;
        // pressing ok closes it before the caller checks for a launch.
        tap(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DiamondResultDialog);
        assertEquals(host.getString(unlocked ? R.string.diamondPicSuccess : R.string.diamondPicFailed),
                ((TextView) dialog.findViewById(R.id.status)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void freeAndAdOpenUnpricedDoesNotVipAsksAndDiamondsUnlockOnce() throws Exception {
        GalleryView houses = (GalleryView) host.getLayoutInflater().inflate(R.layout.gallery_view, null);
        host.setContentView(houses);
        Group group = new Group();
        group.id = "houses";
        houses.setGroup(group);
        grid = houses.recyclerView;
        waitFor(() -> grid.getChildCount() > 4);

        tap(0);
        assertEquals("houses-01", opened().id);
        tap(1);
        assertEquals("houses-02", opened().id);
        // Re-parsing the third entry from JSON holding only an id; the test expects such an
        // unpriced picture to open nothing.
        houses.entries.get(2).parseJson(new JSONObject().put("id", "houses-03"));
        tap(2);
        assertNull(opened());

        tap(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertNull(opened());

        // The first unlock fails; after track(25) it succeeds leaving a balance of 5, and a second
        // tap opens the picture with the balance unchanged, so the price is paid once.
        tapDiamondPicture(false);
        assertNull(opened());
        ActionTracker.track(25);
        tapDiamondPicture(true);
        assertEquals("houses-05", opened().id);
        assertEquals(5, ActionTracker.getBalance());
        tap(4);
        assertEquals("houses-05", opened().id);
        assertEquals(5, ActionTracker.getBalance());
    }

    @Test
    public void aRecycledRowShowsWhatItIsBoundToNext() {
        // One group of one entry and one of two; binding a single holder to both in turn mimics a
        // recycled row.
        Entry[] entries = new Entry[3];
        for (int i = 0; i < 3; i++) {
            entries[i] = new Entry();
            entries[i].id = "e" + i;
            entries[i].desc = "e" + i;
        }
        Group shortGroup = new Group();
        shortGroup.id = "short";
        Group fullGroup = new Group();
        fullGroup.id = "full";
        LinkedHashMap<Group, List<Entry>> groups = new LinkedHashMap<>();
        groups.put(shortGroup, List.of(entries[0]));
        groups.put(fullGroup, List.of(entries[1], entries[2]));
        FrameLayout parent = new FrameLayout(host);

        GroupedEntryAdapter all = new GroupedEntryAdapter(groups);
        RecyclerView.ViewHolder row = all.onCreateViewHolder(parent, 0);
        all.onBindViewHolder(row, 0);
        all.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.entryItem2).getVisibility());

        // Marking e0 unlocked means a reward slot still tied to e0 after rebinding could open it;
        // the final assertion requires the first slot, now bound to the full group, to open
        // nothing.
        PrefUtil.put(host, BaseTask.UNLOCK_KEY_PREFIX + "e0", true);
        RewardGroupAdapter rewards = new RewardGroupAdapter(groups);
        RecyclerView.ViewHolder pair = rewards.onCreateViewHolder(parent, 0);
        rewards.onBindViewHolder(pair, 0);
        rewards.onBindViewHolder(pair, 1);
        assertEquals(View.VISIBLE, pair.itemView.findViewById(R.id.reward2).getVisibility());
        pair.itemView.findViewById(R.id.reward1).performClick();
        assertNull(opened());
    }
}
