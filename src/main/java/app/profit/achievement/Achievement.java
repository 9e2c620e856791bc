package app.profit.achievement;

import app.profit.ProfitAdjuster;

/**
 * Base of the twelve achievements. Crossing the threshold makes the reward claimable (the profit
 * badge goes up, notifyUnlocked); claiming it (unlock) pays the reward and takes the badge down
 * (notifyChanged).
 */
public abstract class Achievement extends ProfitAdjuster {

    /**
     * Claims the reward.
     */
    public abstract void unlock();

    /**
     * The reward has been claimed.
     */
    public abstract boolean isUnlocked();

    public abstract boolean isRequirementMet();

    public abstract void refresh();

    public abstract int getOnIcon();

    public abstract int getOffIcon();

    public abstract int getAnimationTextRes();

    public abstract int getRewardPoints();

    public abstract int getRequiredCount();

    public abstract int getTitleRes();

    public abstract String getName();

    public void notifyUnlocked() {
        increaseProfit();
    }

    public void notifyChanged() {
        decreaseProfit();
    }
}
