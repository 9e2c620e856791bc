/*
 * Adds or subtracts one from the integer stored under the "_profit_" preference key, which starts
 * at 0 when unset, then tells SafeNotifier listeners that profit changed.
 */
package app.profit;

import app.observer.SafeNotifier;
import app.util.PrefUtil;

import com.example.paint.App;

public abstract class ProfitAdjuster {
    public void increaseProfit() {
        // The read and write are separate steps, so each call moves the stored value by exactly
        // one from what was read.
        int profit = PrefUtil.get(App.getInstance(), "_profit_", 0);
        PrefUtil.put(App.getInstance(), "_profit_", profit + 1);
        SafeNotifier.getInstance().notifyProfitChanged();
    }

    public void decreaseProfit() {
        int profit = PrefUtil.get(App.getInstance(), "_profit_", 0);
        PrefUtil.put(App.getInstance(), "_profit_", profit - 1);
        SafeNotifier.getInstance().notifyProfitChanged();
    }
}
