/*
 * Launches MainActivity under Robolectric, backed by the ServerRule server, and checks the
 * prompts, catalog tabs, promotion, back handling, timer service, store restores and reward flow.
 * launch resets ShadowDialog before each build, so its returned list holds that launch's dialogs
 * alone. accepted clears the _privacy_ preference first, so the screen opens without the privacy
 * prompt, as the third launch in the privacy test confirms. Purchases go through the test
 * IapClient, which tearDown resets so a product owned in one test does not carry into the next.
 * visibleTab idles the looper and returns the single fragment that is not hidden.
 */
package com.example.paint.activity;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.DiamondBill;
import app.billing.PurchaseManager;
import app.dialog.PrivacyDialog;
import app.dialog.PromotionDialog;
import app.dialog.RateDialog;
import app.dialog.VipDialog;
import app.task.BaseTask;
import app.task.TaskManager;
import app.ui.fragment.ColorTabsFragment;
import app.ui.fragment.DailyFragment;
import app.ui.fragment.EntryListFragment;
import app.ui.fragment.GalleryFragment;
import app.ui.fragment.PremiumFragment;
import app.ui.fragment.ShopFragment;
import app.util.ActionTracker;
import app.util.PrefUtil;
import app.util.RewardManager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.example.paint.App;
import com.example.paint.R;
import com.example.paint.service.TimerService;
import com.example.paint.view.gallery.RewardGallery;
import com.example.paint.view.navigationBar.NavigationBar;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.PurchaseIntentReq;

import dataserver.ServerRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as a user meets it: launches, prompts, tabs, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** Launches the main screen and returns the dialogs it showed. */
    public static List<Dialog> launch(List<ActivityController<MainActivity>> launches) {
        // Without the reset, the list would still start with an earlier launch's dialog, and
        // get(0) would read the wrong one.
        ShadowDialog.reset();
        launches.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Idling runs dialogs posted after setup, so they land in the shown list too.
        shadowOf(Looper.getMainLooper()).idle();
        // Copied so this launch's dialogs survive the next launch's reset.
        return new ArrayList<>(ShadowDialog.getShownDialogs());
    }

    @After
    public void tearDown() {
        IapClient.reset();
    }

    /** The store completes a purchase the test lets through, outside the app (priceType 0: pack, 2: subscription). */
    public static void ownAtStore(String productId, int priceType) {
        // The product allowed here is what the store lets through; if the request fails, the test
        // stops before any screen starts.
        IapClient.setTestPurchase(productId);
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        assertTrue(new IapClient().createPurchaseIntent(req).isSuccessful());
    }

    public static MainActivity accepted() {
        PrefUtil.putBoolean(App.getInstance(), "_privacy_", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Depth-first search for a view with the id that is actually shown; findViewById would stop at
     * the first match even when that match is hidden.
     */
    public static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Fragment visibleTab(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment visible = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                // Fails as soon as a second unhidden fragment turns up, so one tab at most is
                // visible when this returns.
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void splashPlaysItsGifAndClosesThreeSecondsLater() throws Exception {
        // accepted() starts the splash, and its intent is taken from the main activity's shadow to
        // build it.
        Intent started = shadowOf(accepted()).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        ImageView loading = splash.findViewById(R.id.loading);
        waitFor(() -> loading.getDrawable() instanceof GifDrawable);
        GifDrawable gif = (GifDrawable) loading.getDrawable();
        gif.setVisible(true, true); // Robolectric reports the window as gone, a device as visible
        assertTrue(gif.isRunning());
        // 29 rounds of 100 ms give 2.9 s of looper time, with a 20 ms real sleep each for decoding
        // threads; the GIF has ended, but the screen closes only after 200 ms more, at 3.1 s.
        for (int i = 0; i < 29; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(gif.isRunning());
        assertEquals(gif.getFrameCount() - 1, gif.getFrameIndex());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyShowsUntilAcceptedAndDeclineCloses() {
        List<ActivityController<MainActivity>> launches = new ArrayList<>();
        Dialog first = launch(launches).get(0);
        assertTrue(first instanceof PrivacyDialog);
        first.findViewById(R.id.negative).performClick();
        assertTrue(launches.get(0).get().isFinishing());
        // The declined instance is taken through pause, stop and destroy before the next launch,
        // as after a real exit.
        launches.get(0).pause().stop().destroy();

        Dialog second = launch(launches).get(0);
        assertTrue(second instanceof PrivacyDialog);
        second.findViewById(R.id.positive).performClick();
        assertFalse(second.isShowing());
        assertFalse(launches.get(1).get().isFinishing());
        launches.get(1).pause().stop().destroy();

        for (Dialog dialog : launch(launches)) {
            assertFalse(dialog instanceof PrivacyDialog);
        }
    }

    @Test
    public void rateDialogShowsOnTheSecondLaunchOnly() {
        // With privacy already accepted, each dialog counted comes from the launch count: none on
        // the first launch, the rate dialog on the second, none on the third.
        PrefUtil.putBoolean(App.getInstance(), "_privacy_", false);
        List<ActivityController<MainActivity>> launches = new ArrayList<>();
        assertEquals(0, launch(launches).size());
        launches.get(0).pause().stop().destroy();
        List<Dialog> second = launch(launches);
        assertEquals(1, second.size());
        assertTrue(second.get(0) instanceof RateDialog);
        launches.get(1).pause().stop().destroy();
        assertEquals(0, launch(launches).size());
    }

    @Test
    public void catalogTabsShowTheirFragmentsAndKeepThem() throws Exception {
        MainActivity activity = accepted();
        GalleryFragment gallery = (GalleryFragment) visibleTab(activity);
        // The loaded groups let the final check show that the same gallery kept its data across
        // the tab switches.
        waitFor(() -> gallery.groups != null);
        Class<?>[] tabs = {GalleryFragment.class, DailyFragment.class, ColorTabsFragment.class, PremiumFragment.class, ShopFragment.class};
        List<Fragment> shown = new ArrayList<>();
        // The first round records each tab's fragment, and the second requires the very same
        // instances, so switching tabs hides and shows fragments without recreating them.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < tabs.length; i++) {
                activity.catalogView.getChildAt(i).performClick();
                Fragment fragment = visibleTab(activity);
                assertEquals(tabs[i], fragment.getClass());
                assertTrue(activity.catalogView.getChildAt(i).isSelected());
                if (round == 0) {
                    shown.add(fragment);
                } else {
                    assertSame(shown.get(i), fragment);
                }
            }
        }
        // Five tabs and five fragments: no extra copies were added along the way.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
        assertSame(gallery, shown.get(0));
        assertNotNull(gallery.groups);
    }

    @Test
    public void aGroupOpensMoreItsArrowReturnsAndTheDiamondsOpenTheShop() throws Exception {
        MainActivity activity = accepted();
        // The shown action button appears once the gallery has loaded, and it opens the MORE list.
        waitFor(() -> shown(activity.getWindow().getDecorView(), R.id.action) != null);
        shown(activity.getWindow().getDecorView(), R.id.action).performClick();
        EntryListFragment more = (EntryListFragment) visibleTab(activity);
        assertEquals("MORE", more.getTag());
        shown(more.getView(), R.id.arrow).performClick();
        assertTrue(visibleTab(activity) instanceof GalleryFragment);

        activity.findViewById(R.id.layoutDiamond).performClick();
        assertTrue(visibleTab(activity) instanceof ShopFragment);
        assertTrue(activity.catalogView.getChildAt(4).isSelected());
    }

    @Test
    public void anActivePromotionCountsDownOpensTheOfferAndEnds() {
        // The start is set one hour in the past, so a day-long promotion shows 24 h − 1 h, just
        // under 23:00:00, which is 22:59:xx.
        PrefUtil.put(App.getInstance(), RewardManager.KEY_PROMOTION_START, System.currentTimeMillis() - 3600000L);
        NavigationBar bar = accepted().navigationBar;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.promotionBackground.isShown());
        assertTrue(bar.countDownText.getText().toString().startsWith("22:59:"));
        bar.promotionBackground.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PromotionDialog);
        bar.startTime -= RewardManager.PROMOTION_DURATION; // a day on the wall clock
        // One more second of looper time lets the countdown notice the promotion is over, hide it
        // and reset the stored start to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(bar.promotionBackground.isShown());
        assertEquals(0, RewardManager.getStartTime());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = accepted();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.againExit), ShadowToast.getTextOfLatestToast());
        // the app reads the wall clock: the test moves the first press back instead of waiting
        activity.lastBackPressedTime -= 2500;
        // 2.5 s after the first press counts as a fresh first press, so the activity stays.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.lastBackPressedTime -= 1500;
        // Now 1.5 s after the previous press, inside the two-second window, so this press finishes
        // the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startingStartsTheTimerServiceInTheForegroundAndClearsTheBadge() {
        PrefUtil.put(App.getInstance(), "_tag_badge_", 3);
        accepted();
        // The -1 default tells a count cleared to 0 apart from a missing key.
        assertEquals(0, PrefUtil.getInt(App.getInstance(), "_tag_badge_", -1));
        Intent started = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the recorded foreground notification
        // shows that the service went foreground.
        TimerService service = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void aStartRestoresTheStoresSubscriptionAndTheGridsDropTheirTags() throws Exception {
        ownAtStore("weekly", 2);
        PurchaseManager.setSubscriptionStatus(false);
        MainActivity activity = accepted();
        // The store owns the weekly subscription while the local flag says false; true after
        // launch means the start restored it from the store.
        assertTrue(PurchaseManager.isSubscribed());
        View window = activity.getWindow().getDecorView();
        // Once a grid row is shown, no video or VIP tag may be shown anywhere in the window.
        waitFor(() -> shown(window, R.id.entryItem2) != null);
        assertNull(shown(window, R.id.tagVideo));
        assertNull(shown(window, R.id.tagVip));
    }

    @Test
    public void aStartConsumesAnOwnedPackAndGrantsItsDiamondsOnce() {
        ownAtStore(DiamondBill.BILL_ID_DIAMOND_500.skuId, 0);
        // A full first launch runs before accepted(); a balance of one pack's rewardNum after both
        // launches shows the pack was granted once.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        accepted();
        assertEquals(DiamondBill.BILL_ID_DIAMOND_500.rewardNum, ActionTracker.getBalance());
    }

    @Test
    public void theBannersOpenTheVipOfferAndTheDailyTab() throws Exception {
        MainActivity activity = accepted();
        GalleryFragment gallery = (GalleryFragment) visibleTab(activity);
        // Waits until both banner pages exist as pager children: child 0 opens the VIP dialog and
        // child 1 switches to the daily tab.
        waitFor(() -> gallery.bannerPager.getChildCount() == 2);
        gallery.bannerPager.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        gallery.bannerPager.getChildAt(1).performClick();
        assertTrue(visibleTab(activity) instanceof DailyFragment);
    }

    @Test
    public void theAchievementsDiamondClosesThemAndTheMainScreenOpensTheShop() {
        MainActivity activity = accepted();
        AchievementActivity achievements = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        achievements.findViewById(R.id.diamond).performClick();
        assertTrue(achievements.isFinishing());
        // The switch to the shop is checked after 600 ms of looper time following the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(visibleTab(activity) instanceof ShopFragment);
        assertTrue(activity.catalogView.getChildAt(4).isSelected());
    }

    @Test
    public void aClaimedTaskReturnsToTheRewardPageWithItsPicturesUnlocked() throws Exception {
        MainActivity activity = accepted();
        GalleryFragment gallery = (GalleryFragment) visibleTab(activity);
        waitFor(() -> gallery.galleryPager.getAdapter() != null);
        // The shop tab is selected first, so returning to the gallery later is the claim's own
        // doing.
        activity.catalogView.getChildAt(4).performClick();
        BaseTask task = TaskManager.getTasks().get(3);
        while (!task.isLocked()) {
            TaskManager.dispatch(null, task.getType());
        }
        AchievementActivity tasks = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        AchievementActivityTest.claimOfRow(tasks, 1, 3).performClick();
        assertTrue(tasks.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertSame(gallery, visibleTab(activity));
        // The last pager page, which GalleryFragmentTest finds is the reward tab.
        assertEquals(gallery.groups.size() - 1, gallery.galleryPager.getCurrentItem());
        RewardGallery rewards = null;
        // Scans the pager's children for the RewardGallery, since other pages sit beside it.
        for (int i = 0; i < gallery.galleryPager.getChildCount(); i++) {
            if (gallery.galleryPager.getChildAt(i) instanceof RewardGallery) {
                rewards = (RewardGallery) gallery.galleryPager.getChildAt(i);
            }
        }
        RecyclerView list = rewards.recyclerView;
        // The row is the group's position among the reward gallery's data keys, in their iteration
        // order.
        int row = new ArrayList<>(rewards.data.keySet()).indexOf(task.getGroupInfo());
        list.scrollToPosition(row);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        View pair = list.findViewHolderForAdapterPosition(row).itemView;
        // Both pictures in the group's pair must have lost their lock.
        assertFalse(pair.findViewById(R.id.reward1).findViewById(R.id.locker).isShown());
        assertFalse(pair.findViewById(R.id.reward2).findViewById(R.id.locker).isShown());
    }
}
