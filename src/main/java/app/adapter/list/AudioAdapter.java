/*
 * Lists audio tracks with price badges and a choice control, and ties the choice to shared
 * preferences, the AudioPlayer singleton and an optional selection listener. Each bind first
 * resets the badges. It then shows a diamond price, a premium badge or the check box, depending on
 * the track's price and on whether the track is owned or the user is subscribed. Tapping the check
 * box stores the track's URL and id in preferences, then either plays the track or asks for audio
 * to be switched on. Tapping the status icon toggles playback. Both taps redraw the whole list so
 * every row updates its marks.
 */
package app.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioPlayer;
import app.billing.PurchaseManager;
import app.dialog.AudioDiamondDialog;
import app.dialog.VipDialog;
import app.model.AudioItem;
import app.observer.SessionNotifier;
import app.storage.ColoringDatabase;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.R;

import java.util.ArrayList;

public class AudioAdapter extends BaseListAdapter<AudioItem> {

    /**
     * Supplies the selected id for the status icon and is told of selections. While it is null, no
     * row's icon is shown as selected. It is cleared when the adapter leaves its RecyclerView.
     */
    public AudioSelectionListener listener = null;

    public interface AudioSelectionListener {

        String getSelectedId();

        void onSelected(String id);

    }

    public AudioAdapter(ArrayList<AudioItem> audioItems) {
        super(audioItems);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the listener means the adapter keeps no reference to its owner after it leaves
        // the list.
        listener = null;
    }

    public void setListener(AudioSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                audio_item, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public ImageView statusIcon;
        public TextView titleView;
        public LinearLayout diamondLayout;
        public TextView diamondText;
        public LinearLayout premiumLayout;
        public ImageView checkBox;

        public AudioViewHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.audioStatus);
            titleView = itemView.findViewById(com.norvomex.regionpixelsource.R.id.title);
            diamondLayout = itemView.findViewById(R.id.layoutDiamond);
            diamondText = itemView.findViewById(R.id.diamondNum);
            premiumLayout = itemView.findViewById(R.id.layoutPremium);
            checkBox = itemView.findViewById(com.norvomex.regionpixelsource.R.id.checkbox);
        }

        public void bind(final AudioItem item) {
            titleView.setText(item.audioName);
            // All three badges are hidden first because holders are reused. Without this, a
            // recycled row could keep a badge from the track it showed before.
            diamondLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);

            // Prices are compared ignoring case. A "diamond" track shows the check box once the
            // database records it as owned, and shows its diamond cost otherwise. A "vip" track
            // shows the check box only for subscribers. Any other price is treated as free and
            // always shows the check box.
            if (item.audioPrice.equalsIgnoreCase("diamond")) {
                if (ColoringDatabase.getInstance().hasAudio(App.getInstance(), item.audioId)) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    diamondLayout.setVisibility(View.VISIBLE);
                    diamondText.setText(String.valueOf(item.diamondNum));
                }
            } else if (item.audioPrice.equalsIgnoreCase("vip")) {
                if (PurchaseManager.isSubscribed()) {
                    premiumLayout.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    premiumLayout.setVisibility(View.VISIBLE);
                }
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }

            // Listeners are set even when the layout is hidden. A hidden view gets no taps, so
            // they act only while the badge is shown.
            diamondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    AudioDiamondDialog dialog = new AudioDiamondDialog(context);
                    dialog.setOffer(item);
                    dialog.show();
                }
            });

            premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    new VipDialog(context).show();
                }
            });

            // The check box is marked when the track's id equals the stored "_tag_audio_id_". The
            // default "-1" marks no row unless a track has that id.
            String audioId = PrefUtil.getString(App.getInstance(),
                    "_tag_audio_id_", "-1");
            checkBox.setSelected(audioId.equalsIgnoreCase(item.audioId));

            if (listener == null) {
                statusIcon.setSelected(false);
            } else {
                // The icon shows as playing only if this track is the listener's selection and the
                // "_tag_audio_key_" switch is on. getSelectedId must not return null here, since
                // equalsIgnoreCase is called on its result.
                statusIcon.setSelected(listener.getSelectedId().equalsIgnoreCase(item.audioId) &&
                        PrefUtil.getBoolean(App.getInstance(),
                                "_tag_audio_key_", false));
            }

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL and id are saved before the listener is told, so a listener that
                    // reads preferences already sees the new choice.
                    PrefUtil.put(App.getInstance(), "_tag_audio_src_",
                            item.audioUrl);
                    PrefUtil.put(App.getInstance(), "_tag_audio_id_",
                            item.audioId);

                    if (listener != null) {
                        listener.onSelected(item.audioId);
                    }

                    boolean hasOn = PrefUtil.getBoolean(App.getInstance(),
                            "_tag_audio_key_", false);
                    // With audio on, the new track plays at once and the list is redrawn to move
                    // the check mark. With audio off, nothing plays; SessionNotifier is asked to
                    // switch audio on instead.
                    if (hasOn) {
                        AudioPlayer.getInstance().play(item.audioUrl);
                        AudioAdapter.this.notifyDataSetChanged();
                    } else {
                        SessionNotifier.getInstance().notifyAudioOn();
                    }
                }
            });

            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon ignores taps while the audio switch is off.
                    boolean hasOn = PrefUtil.getBoolean(App.getInstance(),
                            "_tag_audio_key_", false);
                    if (hasOn == false) {
                        return;
                    }

                    // isPlaying reports the player as a whole, not this row's track. So a tap
                    // while another track is playing pauses that playback instead of starting this
                    // one.
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().pause();
                        statusIcon.setSelected(false);
                    } else {
                        AudioPlayer.getInstance().play(item.audioUrl);
                        statusIcon.setSelected(true);
                    }

                    if (listener != null) {
                        listener.onSelected(item.audioId);
                    }

                    // A full redraw updates every row's icon, since setSelected above changed only
                    // this row.
                    AudioAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

}
