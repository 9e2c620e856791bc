/*
 * Drives GalleryFragment inside a bare Robolectric FragmentActivity, backed by the server that
 * ServerRule holds. Each test puts the fragment in the activity's content area with show. It then
 * polls with waitFor until the pager adapter or the error view appears, since loading is
 * asynchronous. The first test checks the loaded banners and the tab titles in order. The second
 * test checks the error view while the server is stopped, the retry once it restarts, and the
 * error shown straight away when no network is active.
 */
package app.ui.fragment;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.storage.EntryCache;

import com.example.paint.R;
import com.example.paint.view.gallery.AllGalleryView;

import dataserver.ServerRule;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gallery tab, as MainActivity shows it first. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    @Rule
    public final ServerRule server = new ServerRule();
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host;
     * setup() takes it through create, start and resume so fragment transactions can commit.
     */
    public final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    public final GalleryFragment gallery = new GalleryFragment();

    public void show(GalleryFragment fragment) {
        // commitNow attaches the fragment synchronously, so its views exist when show returns;
        // replace removes the fragment that was already in the content area, as in the second
        // test's second fragment.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void galleryShowsTheBannersAndATabPerGroupWithTheRewardTabLast() throws Exception {
        show(gallery);
        waitFor(() -> gallery.galleryPager.getAdapter() != null);
        // Three banner entries are cached, but the banner pager adapter reports two pages; the
        // test pins both counts.
        assertEquals(3, EntryCache.getBannerEntries().size());
        assertEquals(2, gallery.bannerPager.getAdapter().getCount());
        List<String> tabs = new ArrayList<>();
        // Reads the labels straight from the navigator's title views in their order, so the
        // assertion below checks the names and their ordering together.
        for (IPagerTitleView tab : ((CommonNavigator) gallery.indicator.navigator).titleViews) {
            tabs.add(((TextView) tab).getText().toString());
        }
        assertEquals(List.of("All", "Houses", "Nights", "Mixed", host.getString(R.string.mission)), tabs);
        assertTrue(gallery.galleryPager.getChildAt(0) instanceof AllGalleryView);
    }

    @Test
    public void withTheServerDownOrOfflineRetryLoadsOnceItIsBack() throws Exception {
        server.server.stop();
        show(gallery);
        // The load fails against the stopped server, and the error view is polled for because the
        // failure arrives asynchronously.
        waitFor(() -> gallery.errorView.isShown());
        server.restart();
        gallery.errorView.findViewById(R.id.retry).performClick();
        waitFor(() -> gallery.galleryPager.getAdapter() != null);
        assertFalse(gallery.errorView.isShown());

        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline; the new fragment's error
        // view is checked right after commitNow, with no waiting, so it must be shown
        // synchronously.
        shadowOf(network).setActiveNetworkInfo(null);
        GalleryFragment offline = new GalleryFragment();
        show(offline);
        assertTrue(offline.errorView.isShown());
    }
}
