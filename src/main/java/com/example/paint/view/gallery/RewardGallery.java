/*
 * Shows reward groups and their entries in a vertical list, with loading, empty and no-network
 * overlays on top. The data comes from one of two places: loadGroup copies the grouped snapshot
 * from EntryCache, and getData makes a single-page network request. The request callbacks move to
 * the main thread, refill the shared data map and write it back to the cache. Entry save and clear
 * notifications change matching entries in place and refresh the adapter. Progress notifications,
 * registered two seconds after attach, refresh it every time. Attach and detach pair each listener
 * registration with its removal and take the adapter off the list while detached.
 */
package com.example.paint.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.RewardGroupAdapter;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.download.ParamEncoder;
import app.observer.EntryNotifier;
import app.observer.ProgressNotifier;
import app.storage.EntryCache;
import app.util.MainThread;
import app.util.NetworkUtil;

import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.R;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RewardGallery extends FrameLayout implements EntryNotifier.EntryListener, ProgressNotifier.ProgressListener {

    /**
     * 缓存容器
     */
    public LinkedHashMap<Group, List<Entry>> data = new LinkedHashMap<>();

    /**
     * 列表适配器
     */
    public RewardGroupAdapter adapter = null;

    /**
     * 列表view
     */
    public RecyclerView recyclerView;

    /**
     * UI 视图
     */
    public View emptyView, loadingView, netErrorView;

    /**
     * 分组
     */
    public Group group = null;

    public RewardGallery(Context context) {
        super(context);
    }

    public RewardGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EntryNotifier.getInstance().addListener(this);
        // refreshTask adds the progress listener only after this 2000 ms delay. Detaching within
        // that window removes the pending task, so the listener is never registered.
        MainThread.get().postDelayed(refreshTask, 2000);
        // Detaching takes the adapter off the list; attaching again puts it back.
        if (adapter != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EntryNotifier.getInstance().removeListener(this);
        MainThread.get().removeCallbacks(refreshTask);
        ProgressNotifier.getInstance().removeListener(this);
        // Only the list loses its adapter here; the adapter field keeps it, so onAttachedToWindow
        // can put it back without building a new one.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        //UI
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.layoutEmpty);
        loadingView = findViewById(R.id.layoutLoading);
        netErrorView = findViewById(R.id.layoutNetError);

        //重试
        View retry = netErrorView.findViewById(R.id.retry);
        // Retry runs the whole getData path again, including the offline check, so the no-network
        // overlay comes back if the device is still offline and nothing is loaded.
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
    }

    /**
     * Requests page 1 with a page size of 9999, so one call fetches the whole reward list. Being
     * offline stops the request only when nothing is loaded yet. With, say, 3 groups already
     * shown, the request still goes out and a failure leaves the list visible. Each callback posts
     * to the main thread before it touches data or views.
     */
    private void getData(){
        //先检测联网情况
        if (!NetworkUtil.isNetworkAvailable(getContext()) && data.size() <= 0) {
            showState(2);
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("page","1");
        params.put("pageSize","9999");
        HttpDownloader.getInstance().request(
                "http://rewards.example/Api/getHwIdailyReward",
                ParamEncoder.encode(params),
                "reward",
                new LoadCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MainThread.get().post(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing runs here on the main thread. An empty result shows the
                                // empty overlay but leaves any data and adapter from an earlier
                                // load untouched.
                                LinkedHashMap<Group, List<Entry>> groupEntries = DataParser.parseRewardGroups(response);
                                if (groupEntries.size() <= 0) {
                                    showState(1);
                                } else{
                                    if (data.size() > 0) {
                                        data.clear();
                                    }
                                    // The map is cleared and refilled in place rather than
                                    // replaced, so the adapter built over it in setupAdapter sees
                                    // the new groups. Copying keys in insertion order keeps the
                                    // parser's group order.
                                    Object[] keys = groupEntries.keySet().toArray();
                                    for (Object key : keys) {
                                        data.put((Group) key, groupEntries.get(key));
                                    }
                                    showState(-1);
                                    setupAdapter();
                                    // Storing the snapshot lets a later loadGroup fill the list
                                    // without a network call.
                                    EntryCache.replaceGroupedEntriesSnapshot(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        MainThread.get().post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed request keeps the current list if there is one,
                                // otherwise it shows the no-network overlay. onError differs only
                                // in falling back to the empty overlay.
                                if (data.size() > 0) {
                                    showState(-1);
                                } else {
                                    showState(2);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        MainThread.get().post(new Runnable() {
                            @Override
                            public void run() {
                                if (data.size() > 0) {
                                    showState(-1);
                                } else {
                                    showState(1);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Fills the list from the EntryCache snapshot when it holds at least one group, and falls back
     * to getData when the snapshot is null or empty. The stored group is only checked for null, as
     * a gate in the entry callbacks.
     */
    public void loadGroup(Group group) {
        this.group = group;
        LinkedHashMap<Group, List<Entry>> groupCache = EntryCache.getGroupedEntriesSnapshot();
        if (groupCache == null) {
            getData();
            return;
        }
        if (groupCache.size() <= 0) {
            getData();
            return;
        }
        showState(-1);
        if (data.size() > 0) {
            data.clear();
        }
        Object[] keys = groupCache.keySet().toArray();
        for (Object key : keys) {
            data.put((Group) key, groupCache.get(key));
        }
        setupAdapter();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Returns quietly before onFinishInflate has found the list or before setupAdapter has
        // created the adapter, so progress callbacks that arrive early do nothing.
        if (recyclerView == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // When isComputingLayout() is true, the refresh is posted to the list's queue rather than run during this
        // call.
        if (recyclerView.isComputingLayout()) {
            // Posting delays the adapter's refresh until the current layout pass ends. The adapter
            // field is checked again when the runnable runs.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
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

    /**
     * @param state -1=显示列表，0=显示加载进度条，1=显示空布局，2=显示没网络
     */
    public void showState(int state) {
        // Each overlay is visible only for its own code and gone for every other value. For
        // example, state 1 shows the empty layout and hides loading and no-network, while -1 or
        // any unlisted value hides all three and leaves the list showing. The null checks let this
        // run before onFinishInflate.
        if (loadingView != null) {
            loadingView.setVisibility(state == 0 ? VISIBLE : GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == 1 ? VISIBLE : GONE);
        }
        if (netErrorView != null) {
            netErrorView.setVisibility(state == 2 ? VISIBLE : GONE);
        }
    }

    /**
     * 填充adapter数据
     */
    public final void setupAdapter() {
        // The adapter is created once over the data map, with a vertical LinearLayoutManager.
        // Later calls only refresh it, because data is refilled in place rather than swapped.
        if (adapter == null) {
            adapter = new RewardGroupAdapter(data);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            refreshData();
        }
    }

    /**
     * 任务：延迟注册进度监听
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Once registered, each ProgressNotifier completion reaches onDone, which refreshes
            // the list.
            ProgressNotifier.getInstance().addListener(RewardGallery.this);
        }
    };

    @Override
    public void onEntryCleared(final Entry entry) {
        // Only entries whose groupId equals "_task_reward_" (ignoring case) are handled, and only
        // after loadGroup has set a group and some data is loaded.
        if (!entry.groupId.equalsIgnoreCase("_task_reward_")) {
            return;
        }
        if (group == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (data.size() <= 0) {
            return;
        }
        // Both schedulers are the Android main thread, so the scan and the in-place edits run on
        // the same thread as the adapter's reads. Every group is scanned, and break only leaves
        // the current group's list, so an id found in several groups is reset in each.
        Observable.just(data).map(new Function<Map<Group, List<Entry>>, Boolean>() {
                    @Override
                    public Boolean apply(Map<Group, List<Entry>> map) throws Throwable {
                        boolean hasChange = false;
                        Object[] keys = map.keySet().toArray();
                        for (Object key : keys) {
                            List<Entry> entries = map.get(key);
                            for (Entry e : entries) {
                                if (e.id.equalsIgnoreCase(entry.id)) {
                                    hasChange = true;
                                    // A cleared entry loses its picture and gets status -1. The
                                    // returned flag limits refreshData to scans that matched at
                                    // least one id.
                                    e.pictureUrl = null;
                                    e.status = -1;
                                    break;
                                }
                            }
                        }
                        return hasChange;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        if (aBoolean) {
                            refreshData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }

    @Override
    public void onEntrySaved(final Entry entry) {
        // Uses the same gates and main-thread scan as onEntryCleared. Here a match copies the
        // saved entry's pictureUrl and status onto the listed entry, with ids compared ignoring
        // case.
        if (!entry.groupId.equalsIgnoreCase("_task_reward_")) {
            return;
        }
        if (group == null) {
            return;
        }
        if (data == null) {
            return;
        }
        if (data.size() <= 0) {
            return;
        }
        Observable.just(data).map(new Function<Map<Group, List<Entry>>, Boolean>() {
                    @Override
                    public Boolean apply(Map<Group, List<Entry>> map) throws Throwable {
                        boolean hasChange = false;
                        Object[] keys = map.keySet().toArray();
                        for (Object key : keys) {
                            List<Entry> entries = map.get(key);
                            for (Entry e : entries) {
                                if (e.id.equalsIgnoreCase(entry.id)) {
                                    e.pictureUrl = entry.pictureUrl;
                                    e.status = entry.status;
                                    hasChange = true;
                                    break;
                                }
                            }
                        }
                        return hasChange;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Throwable {
                        if (aBoolean) {
                            refreshData();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });
    }

    @Override
    public void onOpenShop() {

    }

    @Override
    public void onDone() {
        // Each progress callback refreshes the whole list, subject to refreshData's null checks
        // and its deferral during layout.
        refreshData();
    }
}
