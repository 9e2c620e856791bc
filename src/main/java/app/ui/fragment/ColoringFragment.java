/*
 * Shows entries from ColoringDatabase in a two-column grid, with an empty image when there are
 * none. loadEntries queries the database on an io thread, then on the main thread refills the
 * shared entries list. updateContent then builds the adapter once or schedules a redraw.
 * UpdateNotifier resume and stop events reload the list while the view is registered.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.BaseListAdapter;
import app.adapter.list.ColorEntryAdapter;
import app.base.BaseFragment;
import app.observer.UpdateNotifier;
import app.storage.ColoringDatabase;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.List;

public class ColoringFragment extends BaseFragment implements UpdateNotifier.UpdateListener {

    public ImageView emptyView;
    public RecyclerView recyclerView;
    /**
     * The adapter is built over this list, so loadEntries refills it in place rather than
     * replacing it.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    public BaseListAdapter<Entry> adapter = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coloring;
    }

    @Override
    public void setupViews() {
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadEntries();
        // Removed again in onDestroyView, so events stop reaching a fragment without a view.
        UpdateNotifier.getInstance().addListener(this);
    }

    @Override
    public void onColoringResumed() {
        loadEntries();
    }

    @Override
    public void onColoringStopped() {
        loadEntries();
    }

    @Override
    public void onColoringPaused() {

    }

    @Override
    public void onDestroyView() {
        UpdateNotifier.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadEntries() {
        // just(1) feeds the value 1 into map as the status, so the query asks for entries with
        // status 1.
        io.reactivex.rxjava3.core.Observable.just(1).map(new io.reactivex.rxjava3.functions.Function<Integer, List<Entry>>() {
            @Override
            public List<Entry> apply(Integer status) throws Throwable {
                return ColoringDatabase.getInstance().getEntriesByStatus(App.getInstance(), status);
            }
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<List<Entry>>() {
            @Override
            public void accept(List<Entry> result) throws Throwable {
                // Clearing first makes each load replace the contents instead of appending to
                // them.
                if(entries.size() > 0) {
                    entries.clear();
                }
                entries.addAll(result);
                updateContent();
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            // Query errors are ignored; the list and views keep their previous state.
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });
    }

    public final void updateContent() {
        if(emptyView != null) {
            // The empty image is visible exactly when the list has no entries.
            emptyView.setVisibility(entries != null && entries.size() > 0 ? View.GONE : View.VISIBLE);
        }
        if(this.adapter == null) {
            // Built once over entries; later loads change that same list and only need a notify.
            // Needs recyclerView from setupViews.
            this.adapter = new ColorEntryAdapter(entries);
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(this.adapter);
        } else {
            notifyAdapterLater();
        }
    }

    public final void notifyAdapterLater() {
        if(this.recyclerView != null && this.adapter != null) {
            // Posting runs the notify later from the view's message queue rather than inside
            // whatever callback is running now; the inner check is repeated for that later moment.
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
