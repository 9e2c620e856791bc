/*
 * Checks that reporting colored pictures to AchievementRegistry moves the first two achievements
 * past their thresholds in turn. The profit badge count stored in preferences under _profit_ rises
 * by one when each threshold is first met and does not rise again on later reports.
 */
package app.profit.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.PrefUtil;

import com.example.paint.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Achievements become claimable only past their threshold and raise the badge once each. */
@RunWith(RobolectricTestRunner.class)
public class AchievementRulesTest {
    static int profit() {
        return PrefUtil.getInt(App.getInstance(), "_profit_", 0);
    }

    @Test
    public void thresholdsRaiseTheBadgeOnceEach() {
        Achievement first = AchievementRegistry.getAchievements().get(0);
        Achievement second = AchievementRegistry.getAchievements().get(1);
        // Stops one picture short of the second threshold. For example, with a required count of 5
        // it reports 4 pictures, which is enough for the first achievement only, so the badge
        // reads 1.
        for (int i = 1; i < second.getRequiredCount(); i++) {
            AchievementRegistry.notifyColoredPicture();
        }
        assertTrue(first.isRequirementMet());
        assertFalse(second.isRequirementMet());
        assertEquals(1, profit());
        AchievementRegistry.notifyColoredPicture();
        // The first call here reaches the second threshold and the next goes past it, yet the
        // badge ends at 2, so passing a threshold does not raise the badge again.
        AchievementRegistry.notifyColoredPicture();
        assertTrue(second.isRequirementMet());
        assertEquals(2, profit());
    }
}
