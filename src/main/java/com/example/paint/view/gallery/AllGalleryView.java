/*
 * Fills a vertical list with all groups and their entries, taken from EntryCache when it holds a
 * non-empty map and otherwise from a single network request. setGroup is the entry point: it
 * stores the group, then either copies the cached map or calls getData. getData's callbacks post
 * to the main thread, refill groupEntries, cache it and call initAdapter. groupEntries is only
 * cleared and refilled, never reassigned, because the adapter was built over this map. showState
 * switches the loading, empty and error overlays, and the EntryNotifier callbacks patch matching
 * entries in place before refreshing.
 */
package com.example.paint.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.BaseListAdapter;
import app.adapter.list.GroupedEntryAdapter;
import app.storage.EntryCache;
import app.observer.EntryNotifier;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.download.ParamEncoder;
import app.util.MainThread;
import app.util.NetworkUtil;

import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows every group with its entries in one list loaded by a single request, and patches single
 * entries when EntryNotifier reports a cleared or saved entry.
 */
public class AllGalleryView extends FrameLayout implements EntryNotifier.EntryListener {
    public RecyclerView recyclerView;
    public View emptyView;
    public View errorView;
    public View loadingView;
    /**
     * Assigned by setGroup. getData reads group.id, so setGroup must run before getData or the
     * retry button is used; while it is null, entry events are ignored.
     */
    public Group group = null;
    /**
     * Insertion order follows the order the parser or cache produced, and that order sets the
     * order of the groups in the list.
     */
    public LinkedHashMap<Group,List<Entry>> groupEntries = new LinkedHashMap<>();

    public BaseListAdapter adapter;

    public AllGalleryView(Context context) {
        super(context);
    }

    public AllGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllGalleryView(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * Does nothing until onFinishInflate has found the list and initAdapter has created the
     * adapter.
     */
    public void refreshAdapter() {
        if (recyclerView != null && adapter != null) {
            // notifying during a layout pass is not allowed, so defer it
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Offline with groups already loaded, the request is still made and the loaded list stays
     * visible. Offline with nothing loaded, the error overlay is shown and no request is made.
     */
    public void getData() {
        if (!NetworkUtil.isConnected(getContext())) {
            if (groupEntries.size() <= 0) {
                showState(2);
                return;
            }
        }

        // Page 1 with size 999 asks for everything in one response. The id is the current group's
        // id, and "detail" plus that id is passed as the downloader's third argument.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("page", "1");
        paramMap.put("pageSize", "999");
        paramMap.put("id", group.id);
        HttpDownloader.getInstance().request("http://paint-api.example/Api/hwidailyGroupData",
                ParamEncoder.encode(paramMap),
                "detail"+group.id,new LoadCallback(){

                    @Override
                    public void onSuccess(String result) {
                        // Result handling runs on the main thread because it changes views and the
                        // map the adapter reads.
                        MainThread.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                               LinkedHashMap<Group, List<Entry>> temp = DataParser.parseGroupedEntries(result);
                                // An empty parse result returns before the map is cleared, so
                                // previously loaded groups stay in it while the empty overlay is
                                // shown.
                                if (temp.size()<=0) {
                                    showState(1);
                                    return;
                                }
                                if(groupEntries.size()>0){
                                    groupEntries.clear();
                                }
                                // Copies each key into the existing map rather than replacing the
                                // map, which keeps the adapter's map current.
                                for(Object key : temp.keySet().toArray()){
                                    groupEntries.put((Group) key,temp.get(key));
                                }
                                showState(-1);
                                initAdapter();
                                // Caching the fresh map lets the next setGroup call show it
                                // without a request.
                                EntryCache.putAllGroupedEntries(groupEntries);
                            }
                        });


                    }

                    @Override
                    public void onFailure() {
                        MainThread.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, loaded data stays visible; with nothing loaded, the
                                // network error overlay is shown.
                                if (groupEntries.size() > 0) {
                                    showState(-1);
                                }else {
                                    showState(2);
                                }

                            }
                        });
                    }

                    @Override
                    public void onError() {
                        MainThread.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Same as onFailure, except that with nothing loaded the empty
                                // overlay is shown instead of the error overlay.
                                if (groupEntries.size() > 0) {
                                    showState(-1);
                                }else {
                                    showState(1);
                                }


                            }
                        });

                    }

                });
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EntryNotifier.getInstance().addListener(this);
        // Detaching takes the adapter off the list; attaching again puts it back.
        if (adapter != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EntryNotifier.getInstance().removeListener(this);
        // Clearing the adapter here is what makes the getAdapter() == null check in
        // onAttachedToWindow true when the view is attached again.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.layoutEmpty);
        loadingView = findViewById(R.id.layoutLoading);
        errorView = findViewById(R.id.layoutNetError);

        // Retry runs getData directly, so it depends on group having been set.
        errorView.findViewById(R.id.retry).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

    }

    /**
     * Falls back to the network when the cache returns null or an empty map. For example, a cached
     * map of three groups is copied in and shown without a request, with all overlays hidden.
     */
    public void setGroup(Group groups){
        this.group = groups;
        LinkedHashMap<Group,List<Entry>> temp = EntryCache.getGroupedEntries();
        if(temp == null){
            getData();
            return;
        }
        if(temp.size()<=0){
            getData();
            return;
        }
        showState(-1);
        if(groupEntries.size()>0){
            groupEntries.clear();
        }
        for(Object key : temp.keySet().toArray()){
            groupEntries.put((Group)key,temp.get(key));
        }
        initAdapter();

    }

    /**
     * The first call creates the layout manager and the adapter; later calls only notify, because
     * the adapter already reads groupEntries.
     */
    public void initAdapter(){
        if (adapter == null) {
            adapter = new GroupedEntryAdapter(groupEntries);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            refreshAdapter();
        }

    }

    /**
     * Searches every group key whose id matches entry.groupId, ignoring case, for an item with the
     * same id, also ignoring case. It copies pictureUrl and status into that item and refreshes
     * only if a match was found.
     */
    @Override
    public void onEntrySaved(  Entry entry) {

        if(group == null){
            return;
        }
        if(groupEntries == null){
            return;
        }
        if(groupEntries.size()<=0){
            return;
        }

        // Both schedulers are the main thread, so the search runs on it. Any exception thrown
        // while searching goes to the empty error consumer, and no refresh follows.
        io.reactivex.rxjava3.core.Observable.just(groupEntries).map(new io.reactivex.rxjava3.functions.Function<LinkedHashMap<Group, List<Entry>>, Boolean>() {
            @Override
            public Boolean apply(LinkedHashMap<Group, List<Entry>> t) throws Throwable {
                boolean result = false;
                Object[] keys =  t.keySet().toArray();
                for(Object key:keys){
                    // This local shadows the group field, so the match is tested against each key
                    // and not against the group passed to setGroup.
                    Group group = (Group) key;

                    if(group.id.equalsIgnoreCase(entry.groupId)){
                       List<Entry> list = t.get(group);
                       for (Entry item:list){
                           if(item.id.equalsIgnoreCase(entry.id)){
                               item.pictureUrl = entry.pictureUrl;
                               item.status = entry.status;
                               result = true;
                               // The break ends only the search inside this group; other keys with
                               // a matching id are still checked.
                               break;
                           }
                       }
                    }
                }
                return result;
            }
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Throwable {
                if(b){
                    refreshAdapter();
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });

    }

    /**
     * Uses the same matching as onEntrySaved, but resets the item instead of copying values from
     * the event.
     */
    @Override
    public void onEntryCleared(  Entry entry) {
        if(group == null){
            return;
        }
        if(groupEntries == null){
            return;
        }
        if(groupEntries.size()<=0){
            return;
        }
        io.reactivex.rxjava3.core.Observable.just(groupEntries).map(new io.reactivex.rxjava3.functions.Function<LinkedHashMap<Group, List<Entry>>, Boolean>() {
            @Override
            public Boolean apply(LinkedHashMap<Group, List<Entry>> t) throws Throwable {
                boolean result = false;
                Object[] keys =  t.keySet().toArray();
                for(Object key:keys){
                    Group group = (Group) key;
                    if(group.id.equalsIgnoreCase(entry.groupId)){
                        List<Entry> list = t.get(group);
                        for (Entry item:list){
                            if(item.id.equalsIgnoreCase(entry.id)){
                                // A cleared entry stays in place and is reset to no picture and
                                // status -1, so positions don't shift.
                                item.pictureUrl = null;
                                item.status = -1;
                                result = true;
                                break;
                            }
                        }
                    }
                }
                return result;
            }
        }).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) throws Throwable {
                if(b){
                    refreshAdapter();
                }
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {

            }
        });
    }

}
