/*
 * Tests DailyFragment and EntryListFragment against ServerRule's data server. Each test adds a
 * fragment to a plain host activity and uses waitFor until loading settles. It then checks the
 * fragment's entries, a list that mixes picture entries with month headers that have no id. The
 * daily tests cover paging, month headers, rebuilding the view and the header card that opens
 * PaintActivity. The MORE tests cover one group's list, the back arrow through GroupNotifier,
 * switching groups while hidden and retrying after the server returns.
 */
package app.ui.fragment;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.download.HttpDownloader;
import app.observer.GroupNotifier;
import app.util.CalendarUtils;

import com.example.paint.R;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.view.DailyHeader;

import dataserver.ServerRule;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily tab and the MORE tab, as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class EntryListsTest {
    @Rule
    public final ServerRule server = new ServerRule();
    public final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    public void show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void dailyListsTheServersDaysWithAHeaderPerMonth() throws Exception {
        DailyFragment daily = new DailyFragment();
        show(daily);
        // Waits until currentPage reaches 2 and rows are laid out before reading the list.
        waitFor(() -> daily.currentPage == 2 && daily.recyclerView.getChildCount() > 0);
        // The header entry's id is daily- followed by today's ISO date with the dashes removed.
        assertEquals("daily-" + LocalDate.now().toString().replace("-", ""), daily.headerEntry.id);
        assertTrue(daily.rootView.findViewById(R.id.dailyHeader).isShown());
        assertEquals(CalendarUtils.getMonthName(daily.entries.get(0).month),
                ((TextView) daily.recyclerView.getChildAt(0)).getText().toString());
        // Scrolling far down triggers the next load, shown by currentPage moving to 3.
        daily.recyclerView.scrollBy(0, 100000);
        waitFor(() -> daily.currentPage == 3);

        int days = 0;
        int headers = 0;
        int months = 0;
        String month = null;
        // Walks the whole list. Entries without an id are headers, and every other entry's id must
        // match its own date, using month + 1 because the stored month is zero-based.
        for (int i = 0; i < daily.entries.size(); i++) {
            Entry entry = daily.entries.get(i);
            if (entry.id == null) {
                headers++;
                continue;
            }
            LocalDate date = LocalDate.of(entry.year, entry.month + 1, entry.day);
            assertEquals("daily-" + date.toString().replace("-", ""), entry.id);
            // Whenever the year or month changes, the entry just before must be a header. Counting
            // months against headers then shows exactly one header per month.
            if (!(entry.year + "/" + entry.month).equals(month)) {
                assertNull(daily.entries.get(i - 1).id);
                month = entry.year + "/" + entry.month;
                months++;
            }
            days++;
        }
        // The two loaded pages hold 39 days in all.
        assertEquals(39, days);
        assertEquals(months, headers);
    }

    @Test
    public void dailyKeepsItsListWhenItsViewIsMadeAgain() throws Exception {
        DailyFragment daily = new DailyFragment();
        show(daily);
        waitFor(() -> daily.currentPage == 2);
        FragmentManager manager = host.getSupportFragmentManager();
        // Detaching and attaching rebuilds the view, and the rebuilt list must show the same
        // adapter rather than a new one.
        manager.beginTransaction().detach(daily).commitNow();
        manager.beginTransaction().attach(daily).commitNow();
        waitFor(() -> daily.currentPage == 3 && daily.recyclerView.getChildCount() > 0);
        assertSame(daily.adapter, daily.recyclerView.getAdapter());
    }

    public static Group group(String id, String name) {
        Group group = new Group();
        group.id = id;
        group.name = name;
        return group;
    }

    /**
     * showGroup is called before the fragment is added, so the first load asks for that group.
     */
    public EntryListFragment more() {
        EntryListFragment more = new EntryListFragment();
        more.showGroup(group("houses", "Houses"));
        show(more);
        return more;
    }

    @Test
    public void moreShowsOneGroupAndItsArrowGoesBack() throws Exception {
        EntryListFragment more = more();
        waitFor(() -> more.entries.size() == 24);
        assertEquals("Houses", ((TextView) more.rootView.findViewById(R.id.title)).getText().toString());
        assertEquals("houses-01", more.entries.get(0).id);

        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        boolean[] back = {false};
        GroupNotifier.getInstance().addListener(new GroupNotifier.GroupListener() {
            public void onGroupCleared() {
                back[0] = true;
            }

            public void onGroupChanged(Group group) {
            }
        });
        more.rootView.findViewById(R.id.arrow).performClick();
        // The notifier is process-wide, so its listeners are dropped before the assertion and this
        // one does not reach later tests.
        GroupNotifier.getInstance().reset();
        assertTrue(back[0]);
    }

    @Test
    public void moreShownForAnotherGroupBeforeThePageCameListsOnlyThatGroup() throws Exception {
        EntryListFragment more = more();
        FragmentManager manager = host.getSupportFragmentManager();
        manager.beginTransaction().hide(more).commitNow();
        // The group changes while the page is hidden and the houses load may still be running. At
        // the end only the 10 nights entries remain, and page stays 2.
        more.showGroup(group("nights", "Nights"));
        manager.beginTransaction().show(more).commitNow();
        // Waiting for every HTTP call and then idling delivers any late houses reply, so a mixed
        // list would show in the count.
        waitFor(() -> HttpDownloader.getInstance().client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, more.entries.size());
        assertEquals("nights-01", more.entries.get(0).id);
        assertEquals(2, more.page);
    }

    @Test
    public void moreRetriesOnceTheServerIsBack() throws Exception {
        // With the server stopped, the first load fails and shows the error view. After the
        // restart, the retry button loads the 24 entries and hides it.
        server.server.stop();
        EntryListFragment more = more();
        waitFor(() -> more.errorView.isShown());
        server.restart();
        more.errorView.findViewById(R.id.retry).performClick();
        waitFor(() -> more.entries.size() == 24);
        assertFalse(more.errorView.isShown());
    }

    @Test
    public void theDailyHeaderPlaysIntoItsMessageAndOpenStartsTheDaysPicture() throws Exception {
        DailyFragment daily = new DailyFragment();
        show(daily);
        DailyHeader header = daily.rootView.findViewById(R.id.dailyHeader);
        waitFor(() -> header.isShown());
        // Tapping the animation switches the header to its message, whose open button starts
        // PaintActivity with the header's entry in the data extra.
        header.layoutAnim.performClick();
        waitFor(() -> header.layoutMsg.isShown());
        header.findViewById(R.id.open).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(daily.headerEntry.id, ((Entry) started.getParcelableExtra("data")).id);
    }
}
