package app.core.paint.widget.catalog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * One fragment transaction per tab switch: the tab's fragment is added once by tag, the current
 * one hidden and the new one shown, so tabs keep their state.
 */
public class TabTransaction {
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;

    public TabTransaction(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void begin() {
        transaction = fragmentManager.beginTransaction();
    }

    public void attach(boolean added, int containerId, Fragment fragment, String tag) {
        if (!added) {
            transaction.add(containerId, fragment, tag);
        }
    }

    public void hide(Fragment fragment) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    public void show(Fragment fragment) {
        transaction.show(fragment);
    }

    public void commit() {
        transaction.commitAllowingStateLoss();
    }
}
