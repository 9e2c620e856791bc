/*
 * Tests the shop's music page against the local data server started by ServerRule. It covers how
 * the bundled free track and the server's tracks are listed, buying a diamond track once there is
 * enough balance, and playback through the single AudioPlayer. Before each test, the shared player
 * and the process-wide lifecycle and session notifiers are reset and a host activity is built.
 * IapManager is then given the application and that activity, and the shop fragment is added and
 * switched to its music page. Helpers idle the main looper before reading rows or the playing
 * source, and register tracks with ShadowMediaPlayer so they can be prepared.
 */
package app.ui.fragment;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.adapter.list.AudioAdapter;
import app.audio.AudioPlayer;
import app.audio.MediaPlayerWrapper;
import app.audio.PlaybackListener;
import app.billing.huawei.IapManager;
import app.download.HttpDownloader;
import app.dialog.AudioDiamondDialog;
import app.dialog.VipDialog;
import app.download.DataParser;
import app.model.AudioItem;
import app.observer.LifecycleNotifier;
import app.observer.SessionNotifier;
import app.storage.ColoringDatabase;
import app.util.ActionTracker;

import com.example.paint.App;
import com.example.paint.R;

import dataserver.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A new user on the shop's music page, with the data server running. */
@RunWith(RobolectricTestRunner.class)
public class AudioShopTest {
    @Rule
    public final ServerRule server = new ServerRule();
    public ActivityController<FragmentActivity> hostController;
    public ShopFragment shop;

    @Before
    public void openTheMusicPage() throws Exception {
        // Releases whatever an earlier test left playing, since the player is a singleton that
        // outlives each test.
        AudioPlayer.getInstance().release();
        LifecycleNotifier.getInstance().reset(); // process-wide: drop the screens of earlier tests
        SessionNotifier.getInstance().reset();
        hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        IapManager.setApplication(App.getInstance());
        IapManager.setCurrentActivity(hostController.get());
        shop = new ShopFragment();
        hostController.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        // Page 1 is the music page. Its fragment and adapter appear only after the server reply,
        // so waitFor polls until both exist.
        shop.viewPager.setCurrentItem(1);
        waitFor(() -> shop.audioFragment != null && shop.audioFragment.adapter != null);
    }

    public AudioAdapter.AudioViewHolder row(int position) {
        // Idling first lets posted adapter updates bind the rows. A position that is not laid out
        // gives a null holder.
        shadowOf(Looper.getMainLooper()).idle();
        return (AudioAdapter.AudioViewHolder) shop.audioFragment.recyclerView.findViewHolderForAdapterPosition(position);
    }

    public static DataSource playing() {
        // The player is read before idling and checked for null, because releasing the player
        // leaves the field null. The data source is returned only while playing, otherwise null.
        MediaPlayer player = AudioPlayer.getInstance().player.mediaPlayer;
        shadowOf(Looper.getMainLooper()).idle();
        return player != null && player.isPlaying() ? shadowOf(player).getDataSource() : null;
    }

    public static DataSource register(DataSource source) {
        // ShadowMediaPlayer needs media info for a source before it can prepare it. Here the
        // duration is 60000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        return source;
    }

    public static DataSource freeTrack() {
        App app = App.getInstance();
        // The free track is a raw resource, addressed by an android.resource URI built from the
        // package name and its resource id.
        return register(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.meditation_free_sound)));
    }

    @Test
    public void theFreeTrackComesFirstThenTheServersWithTheirPrices() {
        assertEquals(View.VISIBLE, shop.audioKeyView.getVisibility());
        // Four rows: the free track with id _free_audio_, then three from the server. Row 1 shows
        // a checkbox like the free track, row 2 a diamond price of 20, and row 3 a premium badge
        // that opens the VIP dialog.
        assertEquals(4, shop.audioFragment.adapter.getItemCount());
        assertEquals("_free_audio_", shop.audioFragment.adapter.getItems().get(0).audioId);
        assertEquals(View.VISIBLE, row(0).checkBox.getVisibility());
        assertEquals(View.VISIBLE, row(1).checkBox.getVisibility());
        assertEquals("20", row(2).diamondText.getText().toString());
        assertEquals(View.VISIBLE, row(3).premiumLayout.getVisibility());
        row(3).premiumLayout.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
    }

    @Test
    public void aReplyWithoutTracksGivesNone() {
        assertTrue(DataParser.parseAudioItems("{\"status\":1}").isEmpty());
    }

    @Test
    public void aDiamondTrackNeedsEnoughDiamondsAndIsBoughtOnce() {
        // A diamond counter view is added to the host so the test can see the balance it displays
        // change after the purchase.
        View counter = hostController.get().getLayoutInflater().inflate(R.layout.diamond_view, null);
        hostController.get().addContentView(counter, new ViewGroup.LayoutParams(-2, -2));
        AudioItem track = shop.audioFragment.adapter.getItems().get(2);
        row(2).diamondLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AudioDiamondDialog);
        dialog.findViewById(R.id.diamond).performClick();
        // With too few diamonds the purchase fails: the pager switches to page 0 and the track is
        // not recorded as bought.
        assertEquals(0, shop.viewPager.getCurrentItem());
        assertFalse(ColoringDatabase.getInstance().hasAudio(App.getInstance(), track.audioId));

        shop.viewPager.setCurrentItem(1);
        // Credits the price plus 5, so the purchase leaves exactly 5, shown both by the balance
        // and by the counter view.
        ActionTracker.track(track.diamondNum + 5);
        row(2).diamondLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.diamond).performClick();
        assertEquals(5, ActionTracker.getBalance());
        assertEquals("5", ((TextView) counter.findViewById(R.id.diamond)).getText().toString());
        assertTrue(ColoringDatabase.getInstance().hasAudio(App.getInstance(), track.audioId));
        // Once the track is bought, its row drops the price and shows a checkbox like a free
        // track.
        assertEquals(View.GONE, row(2).diamondLayout.getVisibility());
        assertEquals(View.VISIBLE, row(2).checkBox.getVisibility());
    }

    @Test
    public void theChosenTrackPlaysAcrossScreensAndFollowsTheAppToTheBackground() {
        DataSource free = freeTrack();
        // Turning the key on comes first, and checking the free track then starts it playing.
        shop.audioKeyView.performClick();
        row(0).checkBox.performClick();
        assertEquals(free, playing());

        // A second activity is started before the host stops, so a started screen remains and
        // playback continues.
        ActivityController<FragmentActivity> other = Robolectric.buildActivity(FragmentActivity.class).setup();
        hostController.pause().stop();
        assertEquals(free, playing());

        // Once the last started screen stops, the app is in the background and playback pauses.
        // Restarting the host resumes the same source.
        other.pause().stop();
        assertEquals(null, playing());
        hostController.restart().resume();
        assertEquals(free, playing());
    }

    @Test
    public void theKeyOffReleasesThePlayerAndChoosingATrackTurnsItOnAgain() {
        DataSource free = freeTrack();
        AudioItem serverTrack = shop.audioFragment.adapter.getItems().get(1);
        DataSource tone = register(DataSource.toDataSource(serverTrack.audioUrl));
        shop.audioKeyView.performClick();
        row(0).checkBox.performClick();
        assertEquals(free, playing());

        // Turning the key off releases the player entirely, leaving mediaPlayer null rather than
        // paused.
        shop.audioKeyView.performClick();
        assertFalse(shop.audioKeyView.isSelected());
        assertEquals(null, AudioPlayer.getInstance().player.mediaPlayer);

        // Choosing a track while the key is off turns the key back on and plays that track's URL.
        row(1).checkBox.performClick();
        assertTrue(shop.audioKeyView.isSelected());
        assertEquals(tone, playing());
    }

    /**
     * Detaching and attaching recreates the music fragment's view while the fragment itself stays.
     */
    public void makeTheViewAgain() {
        FragmentManager pages = shop.getChildFragmentManager();
        pages.beginTransaction().detach(shop.audioFragment).commitNow();
        pages.beginTransaction().attach(shop.audioFragment).commitNow();
    }

    @Test
    public void theTracksAreListedOnceWhenTheViewIsMadeAgainOnceOrTwiceInARow() {
        makeTheViewAgain();
        waitFor(() -> shop.audioFragment.recyclerView.getAdapter() != null);
        assertEquals(4, shop.audioFragment.recyclerView.getAdapter().getItemCount());

        makeTheViewAgain();
        makeTheViewAgain();
        // Waits until the repeated rebuilds have no HTTP calls running, then idles the looper to
        // deliver their replies. Without both steps, a reply that arrived late could change the
        // count after it was checked.
        waitFor(() -> HttpDownloader.getInstance().client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, shop.audioFragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aMissingLocalTrackReportsAnError() {
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements the listener and records the name of every callback invoked,
        // so the assertion shows exactly which ones fire.
        MediaPlayerWrapper player = new MediaPlayerWrapper((PlaybackListener) Proxy.newProxyInstance(PlaybackListener.class.getClassLoader(),
                new Class<?>[]{PlaybackListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        player.play(App.getInstance(), new File(App.getInstance().getFilesDir(), "missing.mp3").getPath());
        assertEquals("[onError]", calls.toString());
        player.release();
    }

    @Test
    public void aTracksIconPausesAndPlaysIt() {
        DataSource free = freeTrack();
        shop.audioKeyView.performClick();
        row(0).checkBox.performClick();
        // The row's status icon toggles the current track: the first tap pauses it and the second
        // resumes the same source.
        row(0).statusIcon.performClick();
        assertEquals(null, playing());
        row(0).statusIcon.performClick();
        assertEquals(free, playing());
    }
}
