/*
 * Tests the coloring and finished tabs built over ColoringDatabase, and the database's upgrade
 * from a version-one file. The first test saves one picture with status 1 and one with status 2,
 * then hosts ColorTabsFragment and waits until both child pages have adapters. It deletes the
 * in-progress picture through its row and the confirm dialog, then checks the list, the empty
 * view, the stored status and the other tab. The second test writes a version-one coloring table
 * by hand and lets ColoringDatabase open it. It then checks saving, status queries, watermarks and
 * audio records on the upgraded file.
 */
package app.ui.fragment;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.observer.UpdateNotifier;
import app.storage.ColoringDatabase;

import com.example.paint.R;
import com.example.paint.bean.Entry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorTabsFragmentTest {
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a minimal entry with an id, a center path derived from it and a status. The first test
     * lists status 1 on the coloring tab and status 2 on the finished tab.
     */
    public void save(String id, int status) {
        Entry entry = new Entry();
        entry.id = id;
        entry.center = "center/" + id;
        entry.status = status;
        ColoringDatabase.getInstance().saveOrUpdate(app, entry);
    }

    public static List<String> ids(List<Entry> entries) {
        List<String> ids = new ArrayList<>();
        for (Entry entry : entries) {
            ids.add(entry.id);
        }
        return ids;
    }

    /**
     * Returns the first child page of the given class, or null while the pager has not yet created
     * it.
     */
    public static <T extends Fragment> T page(ColorTabsFragment tabs, Class<T> type) {
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    @Test
    public void listsPicturesByStatusAndDropsADeletedOne() throws Exception {
        ColoringDatabase.instance = null; // its handle is process-wide: open this test's database
        UpdateNotifier.getInstance().reset();
        save("inProgress", 1);
        save("finished", 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ColorTabsFragment tabs = new ColorTabsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        assertEquals(List.of(app.getString(R.string.coloring), app.getString(R.string.colorFinished)), tabs.tabTitles);

        // The child pages and their adapters appear after the database is read, so both pages are
        // polled for until they exist.
        waitFor(() -> page(tabs, ColoringFragment.class) != null && page(tabs, ColoringFragment.class).adapter != null
                && page(tabs, PaintedFragment.class) != null && page(tabs, PaintedFragment.class).adapter != null);
        ColoringFragment coloringPage = page(tabs, ColoringFragment.class);
        PaintedFragment paintedPage = page(tabs, PaintedFragment.class);
        assertEquals(List.of("inProgress"), ids(coloringPage.entries));
        assertEquals(List.of("finished"), ids(paintedPage.entries));

        RecyclerView list = coloringPage.recyclerView;
        // Measuring and laying out the list at a fixed 800 by 800 binds its rows, so position 0
        // has a view holder whose delete button can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // The positive button confirms the delete, and the list updates later, so waitFor polls
        // for the empty entries.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(() -> coloringPage.entries.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, coloringPage.emptyView.getVisibility());
        // The deleted id reads back as status -1.
        assertEquals(-1, ColoringDatabase.getInstance().getStatus(app, "inProgress"));
        assertEquals(List.of("finished"), ids(paintedPage.entries));
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedToTheWholeSchema() {
        ColoringDatabase.instance = null; // its handle is process-wide: open this test's database
        // Creates data.db by hand with only the version-one columns of the coloring table and sets
        // version 1. Closing it means the next open through ColoringDatabase must upgrade the
        // file.
        SQLiteDatabase old = app.openOrCreateDatabase("data.db", 0, null);
        old.execSQL("create table coloring(id varchar(100) UNIQUE, name varchar(100), price varchar(20), isColor varchar(20),"
                + "isWallpaper varchar(20), pdf varchar(100), line varchar(100), pplan varchar(100),center varchar(100),"
                + " region varchar(100), target varchar(100), path varchar(100), status integer, serial text)");
        old.setVersion(1);
        old.close();
        save("inProgress", 1);
        assertEquals(List.of("inProgress"), ids(ColoringDatabase.getInstance().getEntriesByStatus(app, 1)));
        // The version-one file holds no other table, so working watermark and audio records show
        // that the upgrade added what they need.
        ColoringDatabase.getInstance().addWaterMark(app, "inProgress");
        ColoringDatabase.getInstance().addAudio(app, "track");
        assertTrue(ColoringDatabase.getInstance().hasWaterMark(app, "inProgress") && ColoringDatabase.getInstance().hasAudio(app, "track"));
    }
}
