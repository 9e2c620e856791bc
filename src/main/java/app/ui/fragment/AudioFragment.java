/*
 * Lists audio items fetched over HTTP, with a locally built free item always placed first, and
 * tracks which item is selected. fetchAudioList parses the response, then on the main thread
 * refills audioList and either creates the adapter or refreshes it. playingId is shared with the
 * adapter through its selection listener and starts from a stored preference. checkPlayingChange
 * compares it with that stored value, calling the player and a pause notice when they differ.
 * LifecycleNotifier player events redraw the rows while the view is registered.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.AudioAdapter;
import app.audio.AudioPlayer;
import app.base.BaseFragment;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.model.AudioItem;
import app.observer.LifecycleNotifier;
import app.util.MainThread;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends BaseFragment implements LifecycleNotifier.LifecycleListener {

    public ArrayList<AudioItem> audioList = null;
    public RecyclerView recyclerView;
    public AudioAdapter adapter = null;

    @Override
    public void setupViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the field's initial value, so getSelectedId reports the last stored choice
        // before the user picks anything.
        playingId = PrefUtil.getString(App.getInstance(), "_tag_audio_id_", "-1");
        fetchAudioList();
        LifecycleNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        LifecycleNotifier.getInstance().removeListener(this);
        if(recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // Clearing the field makes the next setupAdapter build a new adapter for the new view
        // instead of refreshing the detached one.
        adapter = null;
        // A selection that differs from the stored id calls playSavedAudio and notifyPause before
        // the view goes.
        checkPlayingChange(true);
        super.onDestroyView();
    }

    @Override
    public void onAudioStopped() {
        // The three player callbacks only redraw rows; the null check covers events that arrive
        // before the first fetch has built the adapter.
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAudioPaused() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAudioResumed() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void fetchAudioList() {
        String url = "http://api.example/Api/getHwIdailyAudio";
        HttpDownloader.getInstance().request(url, null, "audio", new LoadCallback() {
            @Override
            public void onSuccess(String result) {
                // Parsing is done before posting; only the list and adapter work is handed to
                // MainThread.
                List<AudioItem> list = DataParser.parseAudioItems(result);
                MainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // If list is null, addAll throws after the free item is already added; the
                        // exception is caught and printed, leaving just that one row.
                        try {
                            if (audioList == null) {
                                audioList = new ArrayList<>();
                            }
                            // Each fetch replaces the list; the free item goes in before the parsed
                            // items, so it is row 0.
                            audioList.clear();
                            audioList.add(createFreeAudio());
                            audioList.addAll(list);
                            setupAdapter();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError() {}

            @Override
            public void onFailure() {}
        });
    }

    /**
     * Every field is a constant, not data from the response.
     */
    public final AudioItem createFreeAudio() {
        AudioItem item = new AudioItem();
        item.audioId = "_free_audio_";
        item.audioPrice = "free";
        item.audioName = "Find Out Your Destiny";
        item.audioUrl = "_free_";
        return item;
    }

    /**
     * Read by the adapter through getSelectedId and set by onSelected; volatile so a write on one
     * thread is visible to reads on any other.
     */
    public volatile String playingId = "-2";

    /**
     * The first call needs recyclerView from setupViews and wires the listener through which the
     * adapter reads and writes playingId.
     */
    public final void setupAdapter() throws NullPointerException{
        if(this.adapter == null) {
            this.adapter = new AudioAdapter(audioList);
            this.adapter.setListener(new AudioAdapter.AudioSelectionListener() {
                @Override
                public String getSelectedId() {
                    return playingId;
                }

                @Override
                public void onSelected(String id) {
                    playingId = id;
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(this.adapter);
        } else {
            // Later loads refill the audioList the adapter holds, so it is only refreshed.
            this.adapter.refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio;
    }

    /**
     * Example: stored "-1" and playingId "7" differ, so playSavedAudio and notifyPause run and
     * playingId becomes "-1". Equal values, compared ignoring case, skip both calls, but playingId
     * is still reset to the stored value.
     */
    public final void checkPlayingChange(boolean playAgain) {
        String stored = PrefUtil.getString(App.getInstance(), "_tag_audio_id_", "-1");
        if(!stored.equalsIgnoreCase(playingId)) {
            AudioPlayer.getInstance().playSavedAudio();
            LifecycleNotifier.getInstance().notifyPause();
        }
        playingId = stored;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible runs the check; being hidden does nothing.
        if(isVisibleToUser) {
            checkPlayingChange(false);
        }
    }
}
