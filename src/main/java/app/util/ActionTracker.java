package app.util;

import app.paint.core.widget.diamond.DiamondManager;

import com.example.paint.App;

/**
 * The diamond wallet: the balance is the int pref "_tag_diamond_number_". Earning adds to it,
 * spending takes only what the balance covers; every change is told to DiamondManager.
 */
public final class ActionTracker {
    public static final String KEY_DIAMOND = "_tag_diamond_number_";

    public static synchronized int getBalance() {
        return PrefUtil.getInt(App.getInstance(), KEY_DIAMOND, 0);
    }

    public static void track(int number) {
        add(number);
    }

    public static void trackReward(int number) {
        add(number);
    }

    public static void trackDiamondReward(int number) {
        add(number);
    }

    /** Spends the diamonds when the balance covers them; says whether it did. */
    public static boolean canAfford(int number) {
        synchronized (ActionTracker.class) {
            int balance = getBalance();
            if (balance < number) {
                return false;
            }
            PrefUtil.put(App.getInstance(), KEY_DIAMOND, balance - number);
        }
        DiamondManager.getInstance().notifyChanged();
        return true;
    }

    public static boolean isAllowed(int number) {
        return canAfford(number);
    }

    public static void add(int number) {
        synchronized (ActionTracker.class) {
            PrefUtil.put(App.getInstance(), KEY_DIAMOND, getBalance() + number);
        }
        DiamondManager.getInstance().notifyChanged();
    }
}
