/*
 * Pages through daily entries from an HTTP endpoint into a two-column grid, with a separate
 * header, month separator rows and a load-more footer. loadDailyEntries requests page currentPage;
 * on the main thread the result goes through groupEntriesByDate, is appended to entries, and
 * initRecycler builds or refreshes the adapter. The scroll listener's onLoadMore marks the adapter
 * LOADING and requests the next page, and every callback outcome sets it back to FINISHED.
 * EntryNotifier events patch matching rows in place. showState switches between the loading,
 * network error and empty views.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.BaseListAdapter;
import app.adapter.list.HeaderEntryAdapter;
import app.adapter.list.LoadMoreAdapter;
import app.base.BaseFragment;
import app.dialog.ItemActionDialog;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.download.ParamEncoder;
import app.observer.EntryNotifier;
import app.util.LoadMoreListener;
import app.util.MainThread;
import app.util.NetworkUtil;

import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.view.DailyHeader;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DailyFragment extends BaseFragment implements EntryNotifier.EntryListener {

    /**
     * Starts at 1 and advances only after a page returns at least one entry, so an empty or failed
     * page is requested again on the next load.
     */
    public int currentPage = 1;
    /**
     * Kept as a string because it goes straight into the request parameters.
     */
    public String pageSize = "24";
    /**
     * Every row shown, separators included. The adapter wraps this list, so it is only appended to
     * or patched in place, never cleared.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    public LoadMoreAdapter<Entry> adapter = null;
    public RecyclerView recyclerView;

    public View netErrorView;
    public View loadingView;
    public View emptyView;

    /**
     * adapter is non-null here because this listener is only added once the adapter exists. The
     * LOADING check stops repeated scroll callbacks from stacking requests.
     */
    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if(adapter.getLoadState() == LoadMoreAdapter.LoadState.LOADING) {
                return;
            }
            adapter.setLoadState(LoadMoreAdapter.LoadState.LOADING);
            loadDailyEntries();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily;
    }

    @Override
    public void setupViews() {
        netErrorView = rootView.findViewById(R.id.layoutNetError);
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        loadingView = rootView.findViewById(R.id.layoutLoading);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Retry calls loadDailyEntries directly, without the LOADING check.
        netErrorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDailyEntries();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(adapter != null) {
            // BaseFragment reuses rootView, so it only needs back what onDestroyView removed.
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(loadMoreListener);
        }
        // Entries survive a view rebuild and currentPage has already advanced, so this appends the
        // next page rather than reloading the first.
        loadDailyEntries();
        EntryNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        EntryNotifier.getInstance().removeListener(this);
        if(recyclerView != null) {
            // Removing the listener keeps the detached view from triggering page loads.
            recyclerView.removeOnScrollListener(loadMoreListener);
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    public final void loadDailyEntries() {
        // Offline with nothing shown yet gives the network error view; offline with rows already
        // shown keeps them and sends nothing.
        if(!NetworkUtil.isNetworkAvailable(getContext())) {
            if(entries.size() <= 0) {
                showState(1);
            }
            return;
        }

        String url = "http://api.example/Api/getHwIdailyEverday";
        Map<String, String> params = new HashMap<>();
        // Example: the third request sends page=3 and pageSize=24, encoded by ParamEncoder.
        params.put("page", String.valueOf(currentPage));
        params.put("pageSize", pageSize);
        HttpDownloader.getInstance().request(url, ParamEncoder.encode(params), "daily", new LoadCallback() {
            @Override
            public void onSuccess(String result) {
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing, grouping and appending all run on the main thread, the same
                        // thread the entry events use, so they never overlap.
                        ArrayList<Entry> list = DataParser.parseEntries(result);
                        // An empty page leaves entries and currentPage unchanged.
                        if (list.size() > 0) {
                            ArrayList<Entry> grouped = groupEntriesByDate(list);
                            entries.addAll(grouped);
                            initRecycler();
                            currentPage++;
                        }
                        // A success that still leaves nothing to show gives the network error
                        // view, state 1; otherwise all state views are hidden.
                        if(entries.size() > 0) {
                            showState(-1);
                        } else {
                            showState(1);
                        }
                        if(adapter != null) {
                            // Setting FINISHED in every outcome lets the scroll listener request
                            // again.
                            adapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(entries.size() > 0) {
                            showState(-1);
                        } else {
                            showState(1);
                        }
                        if(adapter != null) {
                            adapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // With rows already shown, an error leaves the state views as they are.
                        if(entries.size() <= 0) {
                            showState(2);
                        }
                        if(adapter != null) {
                            adapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                        }
                    }
                });
            }
        });
    }

    /**
     * lastMonth, headerEntry and hourOffset carry over between pages so dates continue where the
     * previous page stopped and no month separator repeats at a page boundary.
     */
    public int lastMonth = -1;
    public Entry headerEntry = null;
    /**
     * Grows by 24 for each grouped entry across all pages.
     */
    public int hourOffset = 0;

    // The first entry ever loaded becomes the header; each further entry is dated one day
    // further back, and an id-less separator entry is inserted whenever the month changes.
    public final ArrayList<Entry> groupEntriesByDate(ArrayList<Entry> list) {
        // Starts at the current time on each call, so every page's dates count back from when that
        // page arrives.
        Calendar calendar = Calendar.getInstance();
        ArrayList<Entry> results = new ArrayList<>();
        try {
            // Removing the header keeps it out of entries; showHeader displays it separately. An
            // empty list would throw here, and that is caught below.
            if(headerEntry == null) {
                headerEntry = list.remove(0);
                showHeader();
            }
            // Example: a first page of 24 loses its header, leaving 23 entries and hourOffset 23 ×
            // 24 = 552. Page 2 starts 552 hours back and its first entry is dated 24 days before
            // now.
            calendar.add(Calendar.HOUR, hourOffset * -1);
            Entry entry, separator;
            for (int i = 0, s = list.size(); i < s; i++) {
                entry = list.get(i);
                hourOffset += 24;
                // hourOffset and the calendar move together, so the offset always equals the hours
                // the next page must skip.
                calendar.add(Calendar.HOUR, -24);
                entry.year = calendar.get(Calendar.YEAR);
                entry.month = calendar.get(Calendar.MONTH);
                entry.day = calendar.get(Calendar.DAY_OF_MONTH);
                // Same month as the previous entry, even one from the previous page, means no
                // separator.
                if (entry.month == lastMonth) {
                    results.add(entry);
                    continue;
                }
                lastMonth = entry.month;

                // A separator has only year and month and no id; the span lookup and both entry
                // event handlers recognise it by that null id.
                separator = new Entry();
                separator.year = entry.year;
                separator.month = entry.month;
                results.add(separator);
                results.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public final void initRecycler() {
        if (this.adapter == null) {
            // HeaderEntryAdapter is built over entries and wrapped by LoadMoreAdapter; positions
            // past the inner count belong to the wrapper.
            BaseListAdapter<Entry> listAdapter = new HeaderEntryAdapter(entries);
            this.adapter = new LoadMoreAdapter<>(listAdapter);
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The load-more footer and separator rows span both columns; ordinary entries
                    // take one.
                    if(position >= listAdapter.getItemCount()) {
                        return 2;
                    }
                    // Positions below the inner count map one to one onto the inner adapter's
                    // items.
                    Entry entry = listAdapter.getItems().get(position);
                    if(entry.id == null) { //date view
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(this.adapter);
            recyclerView.addOnScrollListener(loadMoreListener);
        } else {
            notifyAdapter();
        }
    }

    public final void showHeader() {
        if(headerEntry == null) {
            return;
        }
        // Looked up from rootView on each call, bound to headerEntry and made visible only once a
        // header exists.
        DailyHeader header = rootView.findViewById(R.id.dailyHeader);
        header.bind(headerEntry);
        header.setCallback(new DailyHeader.OnEntryClickListener() {
            @Override
            public void onEntryClick(Entry entry) {
                // Status 2 opens ItemActionDialog; any other status opens PaintActivity.start
                // with true.
                if (entry.status == 2) {
                    ItemActionDialog dialog = new ItemActionDialog(getContext());
                    dialog.setEntry(entry);
                    dialog.show();
                } else {
                    PaintActivity.start(getContext(), entry, true);
                }
            }
        });
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEntryCleared(final Entry entry) {
        // Nothing to patch until a page has loaded.
        if(this.entries == null) {
            return;
        }
        if(this.entries.size() <= 0) {
            return;
        }
        // fromArray with one argument emits the entries list itself as a single item, so map scans
        // the whole list once.
        io.reactivex.rxjava3.core.Observable.fromArray(this.entries).map(new io.reactivex.rxjava3.functions.Function<ArrayList<Entry>, Boolean>() {
            @Override
            public Boolean apply(ArrayList<Entry> entries) throws Throwable {
                boolean replaced = false;
                for (Entry item : entries) {
                    // Only the first row with a matching id changes; separators have null ids and
                    // never match.
                    if(item.id != null && item.id.equals(entry.id)) {
                        item.pictureUrl = null;
                        item.status = -1;
                        replaced = true;
                        break;
                    }
                }
                return replaced;
            }
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Throwable {
                // Only a real change triggers a refresh.
                if(result && adapter != null) {
                    notifyAdapter();
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });
    }

    @Override
    public void onEntrySaved(final Entry entry) {
        if(entries == null) {
            return;
        }
        if(entries.size() <= 0) {
            return;
        }
        io.reactivex.rxjava3.core.Observable.fromArray(entries).map(new io.reactivex.rxjava3.functions.Function<ArrayList<Entry>, Boolean>() {
            @Override
            public Boolean apply(ArrayList<Entry> entries) throws Throwable {
                // Same matching as onEntryCleared, but the matched entry takes pictureUrl and status
                // from the event.
                boolean replaced = false;
                for (Entry item : entries) {
                    if(item.id != null && item.id.equals(entry.id)) {
                        item.pictureUrl = entry.pictureUrl;
                        item.status = entry.status;
                        replaced = true;
                        break;
                    }
                }
                return replaced;
            }
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Throwable {
                if(result && adapter != null) {
                    notifyAdapter();
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });
    }

    /**
     * The refresh runs later from the RecyclerView's queue; adapter is checked again because the
     * field can change before then.
     */
    public final void notifyAdapter() {
        if(this.recyclerView != null && this.adapter != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.refresh();
                    }
                }
            });
        }
    }

    // 0 shows the loading view, 1 the network error view, 2 the empty view; other values hide all three
    public final void showState(int state) {
        // Each view is set on its own, and state can equal only one of 0, 1 and 2, so at most one
        // of the three is visible.
        if(this.loadingView != null) {
            this.loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        }
        if(this.netErrorView != null) {
            this.netErrorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if(this.emptyView != null) {
            this.emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
    }
}
