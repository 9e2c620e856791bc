/*
 * First-step achievement that becomes available after one colored picture and is worth 10 reward
 * points. Refresh runs after each picture and issues a one-time unlock notice, while unlock stores
 * the flag, reports the reward through ActionTracker and signals a change.
 */
package app.profit.achievement;

import app.util.ActionTracker;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.R;

public final class ArtistBorn extends Achievement {
    @Override
    public void unlock() {
        // Returning early when already unlocked keeps the reward from being tracked again.
        if (isUnlocked()) return;
        PrefUtil.put(App.getInstance(), getName(), true);
        ActionTracker.trackReward(getRewardPoints());
        notifyChanged();
    }

    @Override
    public boolean isUnlocked() {
        return PrefUtil.get(App.getInstance(), getName(), false);
    }

    @Override
    public boolean isRequirementMet() {
        return AchievementRegistry.getColoredPictureCount() >= getRequiredCount();
    }

    @Override
    public void refresh() {
        if (isUnlocked()) return;
        if (!isRequirementMet()) return;

        // This notice flag defaults to true and is cleared to false before notifying, so a stored
        // true means the notice is still pending. That is the reverse of the other achievements,
        // where true means the notice was already sent.
        boolean notifyPending = PrefUtil.get(App.getInstance(), "_update_" + getName(), true);
        if (notifyPending) {
            PrefUtil.put(App.getInstance(), "_update_" + getName(), false);
            notifyUnlocked();
        }
    }

    @Override
    public int getOnIcon() {
        return R.mipmap.artist_born_on;
    }

    @Override
    public int getAnimationTextRes() {
        return R.string.achievement_artist_born_anim;
    }

    @Override
    public int getOffIcon() {
        return R.mipmap.artist_born_off;
    }

    /**
     * This is also the preference key for the unlocked flag and, with the "_update_" prefix, for
     * the notice flag.
     */
    public String getName() {
        return "ArtistBorn";
    }

    @Override
    public int getRewardPoints() {
        return 10;
    }

    @Override
    public int getRequiredCount() {
        // The first picture takes the count from 0 to 1, which meets this threshold in that same
        // refresh pass.
        return 1;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_artist_born_title;
    }
}
