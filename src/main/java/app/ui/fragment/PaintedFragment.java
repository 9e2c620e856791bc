/*
 * Shows, in a two-column grid, the entries that the coloring database returns for one fixed
 * status, and reloads them when the shared update notifier reports that coloring resumed or
 * stopped. loadEntries runs the query on an IO thread and passes the list to setupAdapter on the
 * main thread. On the first load setupAdapter builds the adapter; after that it only asks the
 * adapter to refresh. recyclerView must already be set, as setupViews does, before the first
 * result arrives, because setupAdapter uses it without a null check.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.BaseListAdapter;
import app.adapter.list.SingleEntryAdapter;
import app.base.BaseFragment;
import app.observer.UpdateNotifier;
import app.storage.ColoringDatabase;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PaintedFragment extends BaseFragment implements UpdateNotifier.UpdateListener {

    public RecyclerView recyclerView;
    public ImageView emptyView;

    /**
     * Cleared and refilled in place on each load; the same list object is the one setupAdapter
     * hands to SingleEntryAdapter.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Stays null until the first load completes; setupAdapter uses null to choose between building
     * the grid and refreshing it.
     */
    public BaseListAdapter<Entry> adapter = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_painted;
    }

    @Override
    public void setupViews() {
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    // Queries the entries in the background and shows them on the main thread
    @SuppressLint("StaticFieldLeak")
    public final void loadEntries() {
        // The value 2 is passed as the status argument of getEntriesByStatus. Because of
        // subscribeOn, the map runs on the IO scheduler, and observeOn moves only the result
        // delivery to the main thread.
        Observable.just(2)
                .map(new Function<Integer, List<Entry>>() {
                    @Override
                    public List<Entry> apply(Integer integer) throws Throwable {
                        return ColoringDatabase.getInstance().getEntriesByStatus(App.getInstance(), integer);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Entry>>() {
                    @Override
                    public void accept(List<Entry> entries) throws Throwable {
                        // Clearing before addAll keeps a reload from appending the same entries
                        // twice; an empty result leaves the list empty, so setupAdapter then shows
                        // the empty view.
                        if (PaintedFragment.this.entries.size() > 0) {
                            PaintedFragment.this.entries.clear();
                        }
                        PaintedFragment.this.entries.addAll(entries);
                        setupAdapter();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadEntries();
        // Registration here is paired with removeListener in onDestroyView, so the two must stay together.
        UpdateNotifier.getInstance().addListener(this);
    }

    /**
     * Runs on the main thread after entries has been refilled, and the empty view is visible only
     * when the list has no items. Example: a first load of 3 entries hides the empty view and
     * creates the adapter and grid; a later load of 0 entries shows the empty view and posts a
     * refresh.
     */
    public final void setupAdapter() {
        if (emptyView != null) {
            emptyView.setVisibility(entries != null && entries.size() > 0 ? View.GONE : View.VISIBLE);
        }
        if (adapter == null) {
            adapter = new SingleEntryAdapter(entries);
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            postAdapterNotify();
        }
    }

    /**
     * The refresh is posted to the RecyclerView's queue instead of running at once, and adapter is
     * checked again when the runnable runs; notifyDataSetChanged makes the grid rebind every item
     * from entries.
     */
    public final void postAdapterNotify() {
        if (recyclerView != null && adapter != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * A pause triggers no reload; only resume and stop reload the list.
     */
    @Override
    public void onColoringPaused() {
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super.onDestroyView runs.
        UpdateNotifier.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onColoringResumed() {
        loadEntries();
    }

    @Override
    public void onColoringStopped() {
        loadEntries();
    }
}
