/*
 * Starts store purchases and applies their results. A consumable purchase goes through IapManager,
 * and on success grantDiamonds maps the returned product id to a DiamondBill pack and reports its
 * diamond count through ActionTracker. A subscription purchase writes a persisted subscription
 * flag, fires the one-shot notifier and updates RewardManager. The flag is read and written under
 * the shared lock. Errors from both kinds of purchase are ignored.
 */
package app.billing;

import app.billing.huawei.IapManager;
import app.billing.huawei.ProductType;
import app.billing.huawei.PurchaseListener;
import app.observer.FireOnceNotifier;
import app.observer.LifecycleNotifier;

import app.util.ActionTracker;
import app.util.PrefUtil;
import app.util.RewardManager;

import com.example.paint.App;

public class PurchaseManager {
    /**
     * This is the monitor that isSubscribed and setSubscriptionStatus hold around the preference
     * access. It is public, so other code can synchronize on it as well.
     */
    public final static Object lock = new Object();

    public static boolean isSubscribed() {
        synchronized (lock) {
            // Returns false when the key has never been written.
            return PrefUtil.getBoolean(App.getInstance(), "_subscription_status_", false);
        }
    }

    public static void purchaseConsumable(String productId) {
        // On success the product id passed back is handed to grantDiamonds. On error no state
        // changes.
        IapManager.purchase(productId, ProductType.CONSUMABLE, new PurchaseListener() {
            @Override
            public void onPurchaseSuccess(String s) {
                grantDiamonds(s);
            }

            @Override
            public void onPurchaseError(int i) {

            }
        });
    }

    public static void subscribeAuto(String productId) {
        IapManager.purchase(productId, ProductType.AUTO_SUBSCRIPTION, new PurchaseListener() {
            @Override
            public void onPurchaseSuccess(String s) {
                // Only these four product ids, compared ignoring case, count as a subscription.
                // Any other id returned here changes nothing.
                if (s.equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.monthly.sale") || s.equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.weekl") || s.equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.month") || s.equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.annually")) {
                    // the promotional subscription grants a one-time diamond bonus
                    if (s.equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.monthly.sale")
                            && !PrefUtil.getBoolean(App.getInstance(), "_pre_promotion_", false)) {
                        // The promotion flag is written before the bonus is tracked. The
                        // 500-diamond bonus is therefore tracked at most once for the stored
                        // preferences: a second successful purchase of the sale id finds the flag
                        // true and skips it.
                        PrefUtil.putBoolean(App.getInstance(), "_pre_promotion_", true);
                        ActionTracker.trackDiamondReward(500);
                    }

                    // The flag is persisted first, then the one-shot listeners fire, then
                    // RewardManager is updated. FireOnceNotifier fires only once per instance, so
                    // a later subscription in the same process does not notify those listeners
                    // again.
                    setSubscriptionStatus(true);
                    FireOnceNotifier.getInstance().fire();
                    RewardManager.setSubscribed(true);
                }
            }

            @Override
            public void onPurchaseError(int i) {
            }
        });
    }

    public static void setSubscriptionStatus(boolean status) {
        synchronized (lock) {
            PrefUtil.putBoolean(App.getInstance(), "_subscription_status_", status);
        }
        // Lifecycle listeners are told to resume after every write, whether true or false. This
        // call runs outside the lock.
        LifecycleNotifier.getInstance().notifyResume();
    }

    /**
     * Compares the id, ignoring case, against the six paid packs in order and tracks the rewardNum
     * of the first match; for example, the gem500 product id tracks 500. An id that matches none
     * tracks nothing. A null id throws NullPointerException.
     */
    public static void grantDiamonds(String billId) {
        if (billId.equalsIgnoreCase(DiamondBill.BILL_ID_DIAMOND_100.skuId)) {
            ActionTracker.trackDiamondReward(DiamondBill.BILL_ID_DIAMOND_100.rewardNum);
        } else if (billId.equalsIgnoreCase(DiamondBill.BILL_ID_DIAMOND_500.skuId)) {
            ActionTracker.trackDiamondReward(DiamondBill.BILL_ID_DIAMOND_500.rewardNum);
        } else if (billId.equalsIgnoreCase(DiamondBill.BILL_ID_DIAMOND_1000.skuId)) {
            ActionTracker.trackDiamondReward(DiamondBill.BILL_ID_DIAMOND_1000.rewardNum);
        } else if (billId.equalsIgnoreCase(DiamondBill.BILL_ID_DIAMOND_2000.skuId)) {
            ActionTracker.trackDiamondReward(DiamondBill.BILL_ID_DIAMOND_2000.rewardNum);
        } else if (billId.equalsIgnoreCase(DiamondBill.BILL_ID_DIAMOND_5000.skuId)) {
            ActionTracker.trackDiamondReward(DiamondBill.BILL_ID_DIAMOND_5000.rewardNum);
        } else if (billId.equalsIgnoreCase(DiamondBill.BILL_ID_DIAMOND_10000.skuId)) {
            ActionTracker.trackDiamondReward(DiamondBill.BILL_ID_DIAMOND_10000.rewardNum);
        }
    }
}
