/*
 * Achievement that becomes available at 500 colored pictures and is worth 6000 reward points.
 * AchievementRegistry calls refresh after each picture to raise a single unlock notice, and unlock
 * stores the flag, reports the reward through ActionTracker and signals a change.
 */
package app.profit.achievement;

import app.util.ActionTracker;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.R;

public final class DivineColorist extends Achievement {
    @Override
    public void unlock() {
        // Guarding on the stored flag stops the reward from being tracked twice.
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

        // The notice flag defaults to false and is set to true before notifyUnlocked, so the
        // notice is issued once, on the first refresh at a count of 500 or more.
        boolean notified = PrefUtil.get(App.getInstance(), "_update_" + getName(), false);
        if (!notified) {
            PrefUtil.put(App.getInstance(), "_update_" + getName(), true);
            notifyUnlocked();
        }
    }

    @Override
    public int getOnIcon() {
        return R.mipmap.divine_colorist_on;
    }

    @Override
    public int getAnimationTextRes() {
        return R.string.achievement_divine_colorist_anim;
    }

    @Override
    public int getOffIcon() {
        return R.mipmap.divine_colorist_off;
    }

    /**
     * Key for the unlocked flag and, prefixed with "_update_", for the notice flag; renaming it
     * resets both stored values.
     */
    public String getName() {
        return "DivineColorist";
    }

    @Override
    public int getRewardPoints() {
        return 6000;
    }

    @Override
    public int getRequiredCount() {
        // A count of 499 fails the check, and the 500th picture passes it because the comparison
        // is >=.
        return 500;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_divine_colorist_title;
    }
}
