package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {
    /** The promotion badge's condition, as MainActivity.updatePromotion reads it. */
    private static boolean badge() {
        return RewardManager.isPromotionActive() && !RewardManager.isPromotionShown() && !RewardManager.isRewardClaimed();
    }

    @Test
    public void giftIsOfferedOnceAndThePromotionEnds24HoursAfterItsStart() {
        assertFalse(RewardManager.isClaimed());
        assertFalse(badge());

        // the first finished picture (PaintActivity): gift offered, promotion started
        RewardManager.markShown();
        RewardManager.markClaimed();
        assertTrue(RewardManager.isClaimed());
        assertTrue(badge());
        long start = RewardManager.getStartTime();
        assertTrue(System.currentTimeMillis() - start < 1000);

        PrefUtil.put(RuntimeEnvironment.getApplication(), RewardManager.KEY_PROMOTION_START, start - RewardManager.PROMOTION_DURATION);
        assertFalse(badge());

        // NavigationBar hides it and clears the promotion; the gift stays given
        RewardManager.clear();
        assertEquals(0, RewardManager.getStartTime());
        assertTrue(RewardManager.isClaimed());
    }
}
