/*
 * Shows a paged two-column grid of the entries in one group, which is taken from the fragment
 * arguments. Loading starts at page 1. Each successful non-empty response appends to entries,
 * advances page, and builds or refreshes the RecyclerView adapter. Scrolling to the end asks for
 * the next page through loadMoreListener. While visible, the fragment is registered with
 * EntryNotifier, so saved or cleared entries of its group update rows in place. Hiding or
 * destroying the view unregisters it, and resetList swaps in a new entries list so that in-flight
 * callbacks can tell their result is stale.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.BaseListAdapter;
import app.adapter.list.EntryListAdapter;
import app.adapter.list.LoadMoreAdapter;
import app.base.BaseFragment;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.download.ParamEncoder;
import app.observer.EntryNotifier;
import app.observer.GroupNotifier;
import app.util.LoadMoreListener;
import app.util.MainThread;
import app.util.NetworkUtil;

import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EntryListFragment extends BaseFragment implements EntryNotifier.EntryListener {
    public LoadMoreAdapter<Entry> adapter;
    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (adapter.getLoadState() == LoadMoreAdapter.LoadState.LOADING) {//如果网络请求还没结束，拦截重复加载请求
                return;
            }

            // Set before the request so that later scroll events return early until one of the
            // callbacks marks FINISHED.
            adapter.setLoadState(LoadMoreAdapter.LoadState.LOADING);
            loadEntries();
        }
    };
    public Bundle arguments = null;
    public Group group = null;
    public TextView titleView;
    public RecyclerView recyclerView;
    /**
     * page is the next page to ask for. It only advances after a page with at least one entry, so
     * a failed or empty response repeats the same page on the next load.
     */
    public int pageSize = 24, page = 1;
    /**
     * Replaced, never cleared, by resetList. loadEntries captures the current instance so a late
     * response can be matched against it. The adapter also wraps this instance, so addAll shows up
     * on refresh.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    public View emptyView, loadingView, errorView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void setupViews() {
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        loadingView = rootView.findViewById(R.id.layoutLoading);
        errorView = rootView.findViewById(R.id.layoutNetError);
        titleView = rootView.findViewById(com.norvomex.regionpixelsource.R.id.title);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Retry asks again for the current page number.
        errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadEntries();
            }
        });
        rootView.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow tap only notifies GroupNotifier; this fragment does not hide or reset
                // itself here.
                GroupNotifier.getInstance().notifyGroupCleared();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadGroupArgument();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing again rereads the arguments, so a group set by showGroup while hidden is loaded
        // and the listener is re-added. Hiding drops the listener and the list, so a later group
        // starts empty.
        if (!hidden) {
            loadGroupArgument();
        } else {
            EntryNotifier.getInstance().removeListener(this);
            resetList();
        }
    }

    public void showGroup(Group group) {
        // The group only goes into the arguments. loadGroupArgument reads it on the next
        // onViewCreated or onHiddenChanged(false); it is not loaded right away.
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", group);
        setArguments(bundle);
    }

    @Override
    public void onDestroyView() {
        // Unregister before the views go away so notifier callbacks stop reaching this fragment.
        EntryNotifier.getInstance().removeListener(this);

        resetList();
        super.onDestroyView();
    }

    public final void loadGroupArgument() {
        arguments = getArguments();
        // Missing arguments, a missing data key or a null group each show the empty layout and
        // leave the listener unregistered.
        if (arguments == null) {
            updateStateViews(1);
            return;
        }
        if (!arguments.containsKey("data")) {
            updateStateViews(1);
            return;
        }
        group = arguments.getParcelable("data");
        if (group == null) {
            updateStateViews(1);
            return;
        }

        bindGroup();
        // Registered after bindGroup has set group, which onEntrySaved and onEntryCleared check
        // first.
        EntryNotifier.getInstance().addListener(this);
    }

    /**
     * Any state other than 0, 1 or 2, such as -1, hides all three layouts. The null checks let it
     * run before setupViews has found them.
     */
    public final void updateStateViews(int state) {/*0:loading; 1:empty;2:error*/
        if (loadingView != null) loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        if (emptyView != null) emptyView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        if (errorView != null) errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    public final void bindGroup() {
        titleView.setText(group.name);

        // page is reset here but not in resetList, so each bind of a group requests page 1.
        page = 1;
        loadEntries();
    }

    public final void loadEntries() {
        // With nothing on screen and no network, the error layout with retry is shown. Once
        // entries exist, the request is still made, and a failure leaves the grid visible.
        if (!NetworkUtil.isNetworkAvailable(getContext()) && entries.size() <= 0) {
            updateStateViews(2);
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        // For page 2 of group id 7, this sends page=2, pageSize=24 and id=7, encoded by
        // ParamEncoder.
        map.put("id", group.id);
        // Captures the list instance this request belongs to, for the identity check in onSuccess.
        final ArrayList<Entry> requested = entries;

        HttpDownloader.getInstance().request("http://api.service.example/Api/hwidailyGroupData", ParamEncoder.encode(map), "detail" + group.id, new LoadCallback() {
            @Override
            public void onSuccess(final String result) {
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // A page asked for before resetList belongs to a list no longer shown.
                        if (requested != entries) {
                            return;
                        }
                        ArrayList<Entry> es = DataParser.parseEntries(result);
                        // Only a non-empty page is appended and advances page. setupRecyclerView
                        // builds the adapter the first time and refreshes it after that.
                        if (es != null && es.size() > 0) {
                            entries.addAll(es);
                            page++;
                            setupRecyclerView();
                        }

                        // -1 hides every state layout so the grid shows. An empty result with no
                        // earlier entries shows the empty layout.
                        if (entries.size() > 0) {
                            updateStateViews(-1);
                        } else {
                            updateStateViews(1);
                        }

                        // adapter stays null until the first non-empty page, so the load state is
                        // only reset once a grid exists.
                        if (adapter != null) {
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
                        // A failure shows the error layout with retry only when nothing is loaded;
                        // loaded entries stay visible.
                        if (entries.size() > 0) {
                            updateStateViews(-1);
                        } else {
                            updateStateViews(2);
                        }

                        if (adapter != null) {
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
                        // onError differs from onFailure by showing the empty layout, not the
                        // error one, when nothing is loaded.
                        if (entries.size() > 0) {
                            updateStateViews(-1);
                        } else {
                            updateStateViews(1);
                        }

                        if (adapter != null) {
                            adapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                        }
                    }
                });
            }
        });
    }

    public final void setupRecyclerView() {
        if (adapter == null) {
            // The adapter wraps the entries instance that is current at this moment. resetList
            // nulls the adapter when it replaces the list, so the two stay paired.
            BaseListAdapter<Entry> listAdapter = new EntryListAdapter(entries);
            adapter = new LoadMoreAdapter<>(listAdapter);

            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            // the footer row after the last entry spans both columns
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 24 entries, positions 0 to 23 take one column each and position 24
                    // takes both.
                    if (position == listAdapter.getItemCount()) {
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            // Added only when the adapter is first built, so it is not attached twice; resetList
            // removes it.
            recyclerView.addOnScrollListener(loadMoreListener);
        } else {
            refreshAdapter();
        }
    }

    public final void refreshAdapter() {
        if (recyclerView != null && adapter != null) {
            // RecyclerView rejects adapter change notifications while it computes a layout, so the
            // refresh is posted to run after the current pass.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because resetList may null the adapter before the posted
                        // refresh runs.
                        if (adapter != null) {
                            adapter.refresh();
                        }
                    }
                });
            } else {
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        }
    }

    public final void resetList() {
        // Shows the loading layout while no list is attached, until the next response replaces it.
        updateStateViews(0);
        recyclerView.setAdapter(null);
        adapter = null;
        entries = new ArrayList<>();
        recyclerView.removeOnScrollListener(loadMoreListener);
    }

    @Override
    public void onEntryCleared(final Entry added) {
        if (group == null) {
            return;
        }

        // Entries of other groups are ignored; ids are compared ignoring case.
        if (!group.id.equalsIgnoreCase(added.groupId)) {
            return;
        }

        if (entries == null) {
            return;
        }

        if (entries.size() <= 0) {
            return;
        }

        // fromArray emits the whole list as one item. The map scans the entries field, not its
        // parameter, for the first matching id, marks that entry with status -1 and no picture,
        // and reports whether a row changed. Both scheduling steps use the main thread, where
        // entries is also changed.
        io.reactivex.rxjava3.core.Observable.fromArray(entries)
                .map(new io.reactivex.rxjava3.functions.Function<ArrayList<Entry>, Boolean>() {
                    @Override
                    public Boolean apply(ArrayList<Entry> entries1) throws Throwable {
                        boolean refresh = false;
                        for (Entry entry : entries) {
                            if (entry.id.equalsIgnoreCase(added.id)){
                                entry.status = -1;
                                entry.pictureUrl = null;
                                refresh = true;
                                break;
                            }
                        }
                        return refresh;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean refresh) throws Throwable {
                        if (refresh) {
                            // Refreshes directly here, while onEntrySaved goes through
                            // refreshAdapter, which defers during layout.
                            if (adapter != null) {
                                adapter.refresh();
                            }
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }

    @Override
    public void onEntrySaved(final Entry changed) {
        if (group == null) {
            return;
        }

        if (!group.id.equalsIgnoreCase(changed.groupId)) {
            return;
        }

        if (entries == null) {
            return;
        }

        if (entries.size() <= 0) {
            return;
        }

        // Same flow as onEntryCleared, but the matched entry copies the saved status and picture
        // URL.
        io.reactivex.rxjava3.core.Observable.fromArray(entries)
                .map(new io.reactivex.rxjava3.functions.Function<ArrayList<Entry>, Boolean>() {
                    @Override
                    public Boolean apply(ArrayList<Entry> entries1) throws Throwable {
                        boolean refresh = false;
                        for (Entry entry : entries) {
                            if (entry.id.equalsIgnoreCase(changed.id)){
                                entry.status = changed.status;
                                entry.pictureUrl = changed.pictureUrl;
                                refresh = true;
                                break;
                            }
                        }
                        return refresh;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean refresh) throws Throwable {
                        if (refresh) {
                            if (adapter != null) {
                                refreshAdapter();
                            }
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }
}
