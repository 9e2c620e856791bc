package app.util;

import app.billing.PurchaseManager;

import com.example.paint.App;

/**
 * The one-time gift for the first finished picture and the 24-hour promotion it starts.
 * Gift offered: its own flag, set once by markClaimed. Promotion: its start time (0 = none), set
 * by markShown, active for 24 h, reset by clear when the promotion is hidden. Promotion shown:
 * the promotion sale was bought ("_pre_promotion_", written by PurchaseManager). VIP (reward
 * claimed, subscribed): PurchaseManager's subscription status.
 */
public final class RewardManager {
    public static final String KEY_GIFT_CLAIMED = "_gift_claimed_";
    public static final String KEY_PROMOTION_START = "_promotion_start_";
    public static final long PROMOTION_DURATION = 24 * 60 * 60 * 1000L;

    public static boolean isClaimed() {
        return PrefUtil.getBoolean(App.getInstance(), KEY_GIFT_CLAIMED, false);
    }

    public static void markClaimed() {
        PrefUtil.putBoolean(App.getInstance(), KEY_GIFT_CLAIMED, true);
    }

    /** Starts the promotion now, unless one is already running. */
    public static void markShown() {
        if (getStartTime() == 0) {
            PrefUtil.put(App.getInstance(), KEY_PROMOTION_START, System.currentTimeMillis());
        }
    }

    public static long getStartTime() {
        return PrefUtil.getLong(App.getInstance(), KEY_PROMOTION_START, 0L);
    }

    public static boolean isPromotionActive() {
        long start = getStartTime();
        return start > 0 && System.currentTimeMillis() - start < PROMOTION_DURATION;
    }

    /** Ends the promotion; the gift and VIP stay. */
    public static void clear() {
        PrefUtil.put(App.getInstance(), KEY_PROMOTION_START, 0L);
    }

    public static boolean isPromotionShown() {
        return PrefUtil.getBoolean(App.getInstance(), "_pre_promotion_", false);
    }

    public static boolean isRewardClaimed() {
        return PurchaseManager.isSubscribed();
    }

    public static void setRewardClaimed(boolean claimed) {
        PurchaseManager.setSubscriptionStatus(claimed);
    }

    public static void setSubscribed(boolean subscribed) {
        setRewardClaimed(subscribed);
    }
}
