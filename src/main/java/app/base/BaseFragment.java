/*
 * Subclasses supply a layout id and setupViews; onCreateView keeps the inflated view in rootView
 * and returns it on later calls, such as when the fragment returns from the back stack, so
 * setupViews runs once per fragment instance.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public View rootView;

    public abstract void setupViews();

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the view is inflated once and reused afterwards
        if (rootView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            setupViews();
        }
        return rootView;
    }
}
