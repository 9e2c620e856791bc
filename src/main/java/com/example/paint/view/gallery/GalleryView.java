/*
 * Shows one group's entries in a two-column grid loaded page by page, with a load-more footer.
 * setGroup restores the group's accumulated list from EntryCache or clears the grid and calls
 * getData. getData requests the page given by EntryCache's per-group counter. On a non-empty
 * response it appends, caches the whole list and advances the counter, so the next call fetches
 * the following page. Scrolling calls loadMoreListener, which marks the footer LOADING to block
 * overlapping requests; every response outcome sets it back to FINISHED. EntryNotifier callbacks
 * patch matching entries in place.
 */
package com.example.paint.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.BaseListAdapter;
import app.adapter.list.EntryListAdapter;
import app.adapter.list.LoadMoreAdapter;
import app.storage.EntryCache;
import app.observer.EntryNotifier;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.download.ParamEncoder;
import app.util.LoadMoreListener;
import app.util.MainThread;
import app.util.NetworkUtil;
import app.util.StringUtils;

import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryView extends FrameLayout implements EntryNotifier.EntryListener {
    public RecyclerView recyclerView;
    public View emptyView;
    public View errorView;
    public View loadingView;
    public Group group = null;
    /**
     * Sent with every request; the page number itself comes from EntryCache's counter for the
     * group.
     */
    public int pageSize = 24;
    /**
     * The list given to EntryListAdapter. It is only cleared and appended to, never reassigned.
     */
    public ArrayList<Entry> entries = new ArrayList<>();

    /**
     * Wraps the entry adapter with the footer; it stays null until initAdapter first runs.
     */
    public LoadMoreAdapter<Entry> loadMoreAdapter;

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * 0 shows loading, 1 empty, 2 network error; any other value hides them all.
     */
    public void showState(int state) {
        if (loadingView != null) {
            loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshAdapter() {
        if (recyclerView != null && loadMoreAdapter != null) {
            // notifying during a layout pass is not allowed, so defer it
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Offline with entries already shown, the request is still made; offline with none, the error
     * overlay is shown and no request is made.
     */
    public void getData() {

        if(!NetworkUtil.isConnected(getContext())){
            if(entries.size()<=0){
                showState(2);
                return;
            }
        }

        Map<String, String> paramMap = new HashMap<>();
        // The counter advances only after a non-empty page arrives, so an empty or failed response
        // repeats the same page next time. For example, counter 1 requests page 1; after 24
        // entries arrive it becomes 2.
        paramMap.put("page", String.valueOf(EntryCache.getCounter(group.id)));
        paramMap.put("pageSize", String.valueOf(pageSize));
        paramMap.put("id", group.id);
        HttpDownloader.getInstance().request("http://paint-api.example/Api/hwidailyGroupData",
                ParamEncoder.encode(paramMap),
                "detail"+group.id,new LoadCallback(){

                    @Override
                    public void onSuccess(String result) {
                        MainThread.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty result adds nothing and leaves the counter
                                // unchanged.
                                ArrayList<Entry> temp = DataParser.parseEntries(result);
                                if (temp != null) {
                                    if(temp.size()>0){
                                        entries.addAll(temp);
                                        // Caches the whole accumulated list, not just this page,
                                        // so setGroup can restore every page loaded so far.
                                        EntryCache.putCachedList(group.id,entries);
                                        EntryCache.incrementCounter(group.id);
                                        initAdapter();
                                    }
                                }
                                // The overlay depends on the total loaded, not on this page, so an
                                // empty later page just hides the overlays.
                                if(entries.size()>0){
                                    showState(-1);
                                }else {
                                    showState(1);
                                }

                                // Resetting to FINISHED on every outcome lets loadMoreListener
                                // request again; if it were left at LOADING, no further page would
                                // be requested.
                                if(loadMoreAdapter!=null){
                                    loadMoreAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                                }

                            }
                        });


                    }

                    @Override
                    public void onFailure() {
                        MainThread.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (entries.size() > 0) {
                                    showState(-1);
                                }else {
                                    showState(2);
                                }
                                if(loadMoreAdapter!=null){
                                    loadMoreAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        MainThread.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (entries.size() > 0) {
                                    showState(-1);
                                }else {
                                    showState(1);
                                }
                                if(loadMoreAdapter!=null){
                                    loadMoreAdapter.setLoadState(LoadMoreAdapter.LoadState.FINISHED);
                                }

                            }
                        });

                    }

                });
    }



    /**
     * The LOADING check stops a second request while one is in progress. It dereferences
     * loadMoreAdapter, and that is only safe because the listener is added to the list only once
     * the adapter exists.
     */
    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (loadMoreAdapter.getLoadState() != LoadMoreAdapter.LoadState.LOADING) {
                loadMoreAdapter.setLoadState(LoadMoreAdapter.LoadState.LOADING);
                getData();
            }
        }
    };



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EntryNotifier.getInstance().addListener(this);
        // Detaching takes the adapter and scroll listener off the list; attaching again puts them
        // back.
        if (loadMoreAdapter != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(loadMoreAdapter);
            recyclerView.addOnScrollListener(loadMoreListener);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EntryNotifier.getInstance().removeListener(this);
        // Paired with the re-add in onAttachedToWindow, so the listener is not registered twice
        // after the view is attached again.
        recyclerView.removeOnScrollListener(loadMoreListener);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.layoutEmpty);
        loadingView = findViewById(R.id.layoutLoading);
        errorView = findViewById(R.id.layoutNetError);

        errorView.findViewById(R.id.retry).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

    }

    /**
     * A cached list replaces the current entries. Otherwise, for example when switching from group
     * A to an uncached group B, the entries are cleared and B's page at its current counter is
     * requested.
     */
    public void setGroup(Group groups){
        this.group = groups;
        if(EntryCache.hasCachedList(groups.id)){
            if(entries.size()>0){
                entries.clear();
            }
            entries.addAll(EntryCache.getCachedList(groups.id));
            initAdapter();
            showState(-1);
        }else {
            // Another group's loaded pages go before this group's first page is requested.
            entries.clear();
            // Notifies now so the grid drops the previous group's items before the response
            // arrives.
            refreshAdapter();
            getData();
        }

    }


    public void initAdapter(){
        if (loadMoreAdapter == null) {
            BaseListAdapter adapter = new EntryListAdapter(entries);
            loadMoreAdapter = new LoadMoreAdapter<>(adapter);
            // Two columns: each entry takes one span, and the footer position, which equals the
            // entry count, takes both. With 24 entries, positions 0 to 23 take one span each and
            // position 24 takes two.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the load-more footer after the last entry spans the full row
                    if (position == adapter.getItemCount()) {
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(loadMoreAdapter);
            // The scroll listener is added only together with the first adapter, so loading more
            // starts only once a grid exists.
            recyclerView.addOnScrollListener(loadMoreListener);
        } else {
            refreshAdapter();
        }

    }

    /**
     * A group with id "new" accepts saves from any group; otherwise the ids must match, ignoring
     * case. Group "new" with entry groupId "7" applies the save, and group "3" with groupId "7"
     * ignores it.
     */
    @Override
    public void onEntrySaved(Entry entry) {

        if(group == null){
            return;
        }
        if(!group.id.equalsIgnoreCase("new")&&!group.id.equalsIgnoreCase(entry.groupId)){
            return;
        }
        if(entries == null){
            return;
        }
        if(entries.size()<=0){
            return;
        }
        // The search reads the entries field, which is the same list passed in as t. It updates
        // the first item whose id matches, ignoring case, and refreshes only if one was found.
        io.reactivex.rxjava3.core.Observable.just(entries).map(new io.reactivex.rxjava3.functions.Function<ArrayList<Entry>, Boolean>() {
            @Override
            public Boolean apply(ArrayList<Entry> t) throws Throwable {
                boolean result = false;
                for (Entry item:entries){
                    if(item.id.equalsIgnoreCase(entry.id)){
                        item.pictureUrl = entry.pictureUrl;
                        item.status = entry.status;
                        result = true;
                        break;
                    }
                }
                return result;
            }
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Throwable {
                if(b){
                    if(loadMoreAdapter!=null){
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

    /**
     * Resets the first matching item to no picture and status -1, leaving it in place so positions
     * in the grid don't shift.
     */
    @Override
    public void onEntryCleared(Entry entry) {
        if(group == null){
            return;
        }
        // Unlike a save, a clear with an empty groupId is applied in any group.
        if(!group.id.equalsIgnoreCase("new")&&!(StringUtils.isEmpty(entry.groupId))&&!group.id.equalsIgnoreCase(entry.groupId)){
            return;
        }
        if(entries == null){
            return;
        }
        if(entries.size()<=0){
            return;
        }
        io.reactivex.rxjava3.core.Observable.just(entries).map(new io.reactivex.rxjava3.functions.Function<ArrayList<Entry>, Boolean>() {
            @Override
            public Boolean apply(ArrayList<Entry> t) throws Throwable {
                boolean result = false;
                for (Entry item:entries){
                    if(item.id.equalsIgnoreCase(entry.id)){
                        item.pictureUrl = null;
                        item.status = -1;
                        result = true;
                        break;
                    }
                }
                return result;
            }
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Throwable {
                if(b){
                    if(loadMoreAdapter!=null){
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
