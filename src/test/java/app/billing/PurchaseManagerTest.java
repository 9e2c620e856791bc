/*
 * Runs purchase flows end to end under Robolectric: the app starts a purchase screen, payAtStore
 * builds that screen from the started intent, approves its product at the store client and returns
 * a successful result. The tests then read the diamond balance, the subscription flag and how
 * often FireOnceNotifier fired. setUp registers the application and current activity with
 * IapManager before any purchase starts, and resets the notifier singleton so listeners from one
 * test do not hear another.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.billing.huawei.IapManager;
import app.dialog.PromotionDialog;
import app.observer.FireOnceNotifier;
import app.ui.fragment.PremiumFragment;
import app.util.ActionTracker;
import app.util.RewardManager;

import com.example.hms.AutoSubscriptionActivity;
import com.example.hms.ConsumableActivity;
import com.example.paint.R;
import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    public final Application app = RuntimeEnvironment.getApplication();
    public FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IapManager.setApplication(app); // as MainActivity does
        IapManager.setCurrentActivity(host); // as BaseActivity does
        // The notifier is process-wide; without the reset, listeners added by an earlier test
        // would still be counted.
        FireOnceNotifier.getInstance().reset();
    }

    @After
    public void tearDown() {
        IapClient.reset();
    }

    /** Opens the purchase screen the app started; the store takes the payment the test allows and answers. */
    public void payAtStore(Class<? extends Activity> screenClass) {
        // The purchase screen is started from the application, so it is read from the
        // application's shadow, not the host's.
        Intent started = shadowOf(app).getNextStartedActivity();
        IapClient.setTestPurchase(started.getStringExtra("productId"));
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        ShadowActivity.IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        // Hands the store request intent back as result data with RESULT_OK; the screen must then
        // be finishing.
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_OK, store.intent);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buyingAPackGrantsExactlyItsDiamonds() {
        PurchaseManager.purchaseConsumable(DiamondBill.BILL_ID_DIAMOND_500.skuId);
        payAtStore(ConsumableActivity.class);
        // The balance must equal the pack's reward number, no more.
        assertEquals(DiamondBill.BILL_ID_DIAMOND_500.rewardNum, ActionTracker.getBalance());
    }

    @Test
    public void aPlanSetsVipAndOnlyTheMonthlySaleGrants500Once() {
        int[] fired = {0};
        FireOnceNotifier.getInstance().addListener(() -> fired[0]++);

        PremiumFragment premium = new PremiumFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, premium).commitNow();
        // A weekly plan must make the user subscribed, fire the notifier once and grant no
        // diamonds.
        premium.rootView.findViewById(R.id.weekPay).performClick();
        payAtStore(AutoSubscriptionActivity.class);
        assertTrue(PurchaseManager.isSubscribed());
        assertEquals(1, fired[0]);
        assertEquals(0, ActionTracker.getBalance());

        // Buying the promotion twice must grant 500 diamonds only once and must not fire the
        // notifier again.
        for (int i = 0; i < 2; i++) {
            PromotionDialog sale = new PromotionDialog(host);
            sale.show();
            sale.findViewById(R.id.tryFree).performClick();
            payAtStore(AutoSubscriptionActivity.class);
        }
        assertEquals(500, ActionTracker.getBalance());
        assertEquals(1, fired[0]);
        // the promotion badge's conditions (MainActivity.updatePromotion) now keep it hidden
        assertTrue(RewardManager.isPromotionShown() && RewardManager.isRewardClaimed());
    }

    @Test
    public void aListenerLeavingWhileTheSignalRunsLetsTheOthersHearIt() throws Exception {
        int[] fired = {0};
        FireOnceNotifier notifier = FireOnceNotifier.getInstance();
        notifier.addListener(new FireOnceNotifier.FireOnceListener() {
            @Override
            public void onFire() {
                fired[0]++;
                notifier.removeListener(this);
            }
        });
        notifier.addListener(() -> fired[0]++);
        notifier.addListener(() -> fired[0]++);
        // Firing on a daemon thread with a five-second join keeps a hang from stalling the run;
        // the first listener removes itself mid-fire, and the other two must still be called,
        // giving 3.
        Thread signal = new Thread(notifier::fire);
        signal.setDaemon(true);
        signal.start();
        signal.join(5000);
        assertEquals(3, fired[0]);
    }
}
