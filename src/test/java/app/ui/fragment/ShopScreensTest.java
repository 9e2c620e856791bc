/*
 * Checks the diamond and premium shop fragments while the Huawei IAP manager is bound to a bare
 * host activity. setUp runs before each test so IapManager holds the application and that test's
 * host. tapAndLeaveTheStore taps a price, picks up the store screen the tap started, builds it and
 * expects it to be finishing. The packs test then confirms that no diamonds or subscription were
 * granted. The second test clicks each clickable span in the premium screen's agreement text.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing.DiamondBill;
import app.billing.PurchaseManager;
import app.billing.huawei.IapManager;
import app.util.ActionTracker;

import com.example.hms.AutoSubscriptionActivity;
import com.example.hms.ConsumableActivity;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new user in the shop: placeholder prices, and the store answers every tap unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    public final Application app = RuntimeEnvironment.getApplication();

    public FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IapManager.setApplication(app);
        // Set in @Before so IapManager points at this test's fresh host, not a host left over from
        // an earlier test.
        IapManager.setCurrentActivity(host);
    }

    public void tapAndLeaveTheStore(TextView view, Class<? extends Activity> screenClass) {
        view.performClick();
        // Reads the next intent the application recorded as started, which is the store screen
        // this tap launched.
        Intent started = shadowOf(app).getNextStartedActivity();
        // Building the screen with that intent runs its create path; isFinishing shows it closed
        // itself during setup.
        assertTrue(Robolectric.buildActivity(screenClass, started).setup().get().isFinishing());
    }

    public void show(Fragment fragment) {
        // add, not replace: the diamond and premium fragments stack in the same container, and
        // each is read through its own field.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void packsAndPlansShowPlaceholderPricesAndBuyNothing() {
        DiamondFragment diamonds = new DiamondFragment();
        show(diamonds);
        LinearLayout rows = diamonds.contentLayout;
        DiamondBill[] packs = {DiamondBill.BILL_ID_DIAMOND_100, DiamondBill.BILL_ID_DIAMOND_500, DiamondBill.BILL_ID_DIAMOND_1000,
                DiamondBill.BILL_ID_DIAMOND_2000, DiamondBill.BILL_ID_DIAMOND_5000, DiamondBill.BILL_ID_DIAMOND_10000};
        // Child i of contentLayout must match packs[i], so both the row count and the order of the
        // prices are pinned.
        assertEquals(packs.length, rows.getChildCount());
        for (int i = 0; i < packs.length; i++) {
            TextView price = rows.getChildAt(i).findViewById(R.id.price);
            assertEquals(packs[i].price, price.getText().toString());
        }
        tapAndLeaveTheStore(rows.getChildAt(0).findViewById(R.id.price), ConsumableActivity.class);

        PremiumFragment premium = new PremiumFragment();
        show(premium);
        TextView week = premium.rootView.findViewById(R.id.weekPay);
        // The expected text is built from the same vip_week format string, so only the filled-in
        // price is pinned.
        assertEquals(String.format(host.getString(R.string.vip_week), "$4.99"), week.getText().toString());
        tapAndLeaveTheStore(week, AutoSubscriptionActivity.class);

        // After both taps, a zero balance and no subscription show that neither store screen
        // granted anything.
        assertEquals(0, ActionTracker.getBalance());
        assertFalse(PurchaseManager.isSubscribed());
    }

    @Test
    public void premiumsTwoLinksOpenTheServiceAgreement() {
        PremiumFragment premium = new PremiumFragment();
        show(premium);
        TextView links = premium.rootView.findViewById(R.id.servive);
        Spanned text = (Spanned) links.getText();
        List<String> named = new ArrayList<>();
        // Each span is clicked and its started intent read at once, so each click's intent is
        // checked before the next click.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            named.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(links);
            assertEquals("http://paintapp.example/ServiceAgreement.html", shadowOf(host).getNextStartedActivity().getDataString());
        }
        // Both linked phrases are collected, and the loop has already required both to open the
        // same agreement URL.
        assertEquals(List.of("《Service Agreement》", "《Terms of Service》"), named);
    }
}
