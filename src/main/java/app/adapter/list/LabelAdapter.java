/*
 * Lists paint labels as donut-progress rows in a RecyclerView, ordering unfinished labels before
 * finished ones and tracking which label the user is painting. The constructor and
 * refreshSelection call pickSelectedLabel, which sorts the array through sortLabels and then picks
 * the first label whose count is above zero. The selection lives in static fields shared with the
 * view holders. bind marks the holder whose label equals selectedLabel, a tap overwrites the
 * selection, and onLabelPainted decrements counts and, when a label runs out, waits for the
 * donut's finish callback before redrawing. After onDetachedFromRecyclerView nulls labels,
 * listener and provider, refreshSelection and onLabelPainted end in their NullPointerException
 * catches.
 */
package app.adapter.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.App;
import com.example.paint.view.label.DonutProgress;
import com.example.paint.R;
import com.norvomex.regionpixelsource.PixelLabel;

import app.task.TaskManager;
import app.task.TaskType;
import app.util.ColorUtil;
import app.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
    public LabelListener listener;//选择监听
    public LabelProvider provider;
    /**
     * Static, so it is shared by every adapter instance and its holders; it holds a label value,
     * not a row position.
     */
    public volatile static int selectedLabel = 0;//当前选择的标签
    public PixelLabel[] labels = null;//标签
    public boolean hideFinished = false;
    /**
     * Returned by getItemCount. sortLabels sets it to the unfinished count when hideFinished is
     * true, otherwise to the full array length, and to 0 when labels is null.
     */
    public volatile int visibleCount = 0;
    /**
     * Row of the selected label in the sorted array; -1 until a pick or a tap sets it.
     */
    public volatile static int selectedIndex = -1;
    /**
     * Holder currently drawn as selected, so clearSelection and onLabelPainted can update it
     * without searching the rows.
     */
    public static volatile LabelViewHolder selectedHolder = null;
    /**
     * 0, 1 or 2 as documented on sortLabels; it keeps its last value when none of those cases
     * match.
     */
    public int state = 0;

    public LabelAdapter(PixelLabel[] labels) {
        // Read before sorting so that visibleCount is computed with the stored preference.
        hideFinished = PrefUtil.getBoolean(App.getInstance(), "_tag_hide_finished_color_", false);
        this.labels = labels;
        for (int i = 0; i < this.labels.length; i++) {
            int total = this.labels[i].total;
        }
        selectedLabel = pickSelectedLabel();
    }

    /**
     * Re-sorts, re-picks the first unfinished label and redraws all rows; the catch covers labels
     * having been cleared to null by onDetachedFromRecyclerView.
     */
    public void refreshSelection() {
        try {
            selectedLabel = pickSelectedLabel();
            if (this.listener != null) {
                this.listener.onSelected(selectedLabel, selectedIndex);
            }
            // Redraws every row so that bind re-marks the selected holder from the new
            // selectedLabel.
            this.notifyDataSetChanged();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void clearSelection() {
        if (selectedHolder != null) {
            selectedHolder.donut.setSelectedClick(false);
        }
    }

    /**
     * @throws NullPointerException
     * 找到第一个未涂色的标签
     */
    public final int pickSelectedLabel() throws NullPointerException {
        // Sorting first makes the first match the lowest unfinished label value, and makes
        // selectedIndex its row in the sorted order.
        sortLabels();
        selectedLabel = -1;
        // Stays 0 when every label is finished, and selectedIndex then keeps its previous value.
        int label = 0;
        for (int i = 0; i < this.labels.length; i++) {
            if (this.labels[i].count > 0) {
                label = this.labels[i].label;
                selectedIndex = i;
                break;
            }
        }

        return label;
    }

    public int getState() {
        return state;
    }

    public boolean allFinished() {
        // A null array counts as not finished, while an empty array counts as finished.
        if (labels == null) {
            return false;
        }
        for (int i = 0; i < this.labels.length; i++) {
            if (this.labels[i].count > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0 unfinished  1 unfinished and finished  2 finished
     */
    public void sortLabels() {
        try {
            // Splits the labels by count, sorts each part by label value ascending, then joins
            // them unfinished-first; for example labels 3 (done), 1, 2 become 1, 2, 3.
            List<PixelLabel> unfinished = new ArrayList<>();
            List<PixelLabel> finished = new ArrayList<>();
            for (int i = 0; i < this.labels.length; i++) {
                if (this.labels[i].count <= 0) {
                    finished.add(this.labels[i]);
                } else {
                    unfinished.add(this.labels[i]);
                }
            }
            Comparator<PixelLabel> comparator = new Comparator<PixelLabel>() {
                @Override
                public int compare(PixelLabel pixelLabel, PixelLabel t1) {
                    return Integer.valueOf(pixelLabel.label).compareTo(Integer.valueOf(t1.label));
                }
            };
            // An empty array matches the first case, giving state 0.
            if (finished.size() == 0 && unfinished.size() == labels.length) {
                state = 0;
            } else if (finished.size() > 0 && unfinished.size() > 0) {
                state = 1;
            } else if (unfinished.size() == 0 && finished.size() == labels.length) {
                state = 2;
            }
            if (listener != null) {
                listener.onStateChanged(state);
            }
            Collections.sort(unfinished, comparator);
            // For example, with 5 labels of which 2 are done,
            // hiding gives 3 rows, otherwise 5.
            if (this.hideFinished) {
                visibleCount = unfinished.size();
            }
            Collections.sort(finished, comparator);
            unfinished.addAll(finished);
            // The joined list has the same length as this.labels, so toArray copies into that same
            // array and reorders it in place.
            this.labels = unfinished.toArray(this.labels);
            // Without hiding, every label gets a row, with finished ones at the end.
            if (!this.hideFinished) {
                this.visibleCount = this.labels.length;
            }
        } catch (NullPointerException e) {
            // Reached when labels is null, which leaves the list showing no rows.
            this.visibleCount = 0;
            e.printStackTrace();
        }

    }

    @Override
    public LabelAdapter.LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.label_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final LabelViewHolder holder, final int position) {
        // Clears the selected and finished flags before bind, because a recycled holder keeps them
        // from its previous row.
        holder.donut.setSelectedClick(false);
        holder.donut.setIsFinished(false);
        holder.bind(this.labels[position], position);
        holder.refreshView();
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on finished rows are ignored.
                if (holder.remaining <= 0) {
                    return;
                }
                clearSelection();
                holder.donut.setSelectedClick(true);
                selectedLabel = holder.labelValue;
                // Uses the position captured when this row was bound.
                selectedIndex = position;
                selectedHolder = holder;
                if (listener != null) {
                    listener.onSelected(holder.labelValue, selectedIndex);
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Also clears the static holder, which would otherwise outlive this adapter's views.
        selectedHolder = null;
        labels = null;
        listener = null;
        provider = null;
    }

    /**
     * Runs once per painted pixel. It decrements the matching label's count, updates the selected
     * donut, and handles a label reaching zero.
     */
    public void onLabelPainted(final RecyclerView recyclerView, int label) {
        try {
            boolean labelFinished = false;
            // Only the first label with a matching value is changed; an unknown label leaves
            // labelFinished false.
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].label == label) {
                    --labels[i].count;
                    labelFinished = labels[i].count <= 0;
                    break;
                }
            }

            if (selectedHolder != null) {
                // The holder keeps its own remaining counter apart from the PixelLabel count, so
                // for the selected label both drop by one.
                if (selectedHolder.labelValue == label) {
                    --selectedHolder.remaining;
                    selectedHolder.refreshView();
                }
                // Checked even when the painted label is a different one, so a selected holder
                // already at zero is also finished and released.
                if (selectedHolder.remaining <= 0) {
                    selectedHolder.onFinished();
                    selectedHolder = null;
                }
            }

            if (labelFinished) {
                // The row is looked up by selectedIndex, not by the painted label's position.
                final LabelViewHolder finishedHolder = provider.findHolder(selectedIndex);
                if (finishedHolder != null) {
                    // The redraw waits until the donut reports its finish. notifyItemChanged is
                    // posted when the RecyclerView is mid-layout, because notifying during layout
                    // throws IllegalStateException.
                    finishedHolder.donut.setFinishListener(new DonutProgress.FinishListener() {
                        @Override
                        public void finished() {
                            try {
                                if (recyclerView != null) {
                                    if (recyclerView.isComputingLayout()) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyItemChanged(selectedIndex);
                                            }
                                        });
                                    } else {
                                        notifyItemChanged(selectedIndex);
                                    }
                                } else {
                                    notifyItemChanged(selectedIndex);
                                }
                            } catch (IllegalStateException e) {

                            }
                        }
                    });
                } else {
                    // With no bound holder at that position, the list is re-sorted and a new label
                    // is picked at once.
                    this.refreshSelection();
                }

                if (this.listener != null) {
                    // Called each time a single label reaches zero; the listener can call
                    // allFinished to tell whether every label is done.
                    this.listener.onAllFinished();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.visibleCount;
    }

    public void setListener(LabelAdapter.LabelListener listener) {
        this.listener = listener;
        // Pushes the current selection right away, so a listener set after construction starts in
        // sync; skipped when every label is finished.
        if (listener != null && !allFinished()) {
            listener.onSelected(selectedLabel, selectedIndex);

        }
    }

    public void setProvider(LabelProvider provider) {
        this.provider = provider;
    }

    public interface LabelListener {
        void onSelected(int label, int index);

        void onAllFinished();

        void onStateChanged(int state);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout root;
        public DonutProgress donut;
        /**
         * Copied from the PixelLabel in bind; after that, remaining drops on its own in
         * onLabelPainted.
         */
        public volatile int labelValue = 0;
        public volatile int remaining = 0;
        public volatile int total = 1;

        public LabelViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.label_root);
            donut = itemView.findViewById(R.id.selected_label_icon);
        }

        public void onFinished() {
            donut.setIsFinished(true);
            TaskManager.dispatch(null, TaskType.Relax);
        }

        /**
         * Truncated percentage painted: remaining 30 of total 120 gives (1 - 0.25) * 100 = 75.
         */
        public int computeProgress() {
            if (remaining <= 0) {
                return  100;
            } else {
                return (int)((1 - remaining * 1.0f / total) * 100);
            }
        }

        public void refreshView() {
            String text = String.valueOf(labelValue);
            if (remaining <= 0) {
                donut.setText("");
            } else {
                donut.setText(text);
            }
            donut.setProgress(computeProgress());
        }

        public void bind(PixelLabel label, int position) {
            labelValue = label.label;
            remaining = label.count;
            total = label.total;

            donut.setInnerBackgroundColor(Color.argb(255, label.red, label.green, label.blue));
            donut.setFinishedStrokeColor(Color.argb(255, label.red, label.green, label.blue));
            // White text on dark colors and black on light ones, with 0xc5 passed as ColorUtil's
            // threshold.
            donut.setTextColor(ColorUtil.isDarkColor(label.red, label.green, label.blue, 0xc5) ? 0xFFFFFFFF : 0xFF000000);

            // Matching by value lets a redraw after sorting re-mark the selected row wherever it
            // moved, and points selectedHolder at that row.
            if (labelValue == selectedLabel) {
                donut.setSelectedClick(true);
                selectedHolder = this;
            } else {
                donut.setSelectedClick(false);
            }

            // A finished label's text is cleared by refreshView, which onBindViewHolder calls
            // next.
            if (remaining <= 0) {
                donut.setIsFinished(true);
            } else {
                String text = String.valueOf(labelValue);
                donut.setText(text);
            }
        }
    }

    /**
     * Lets onLabelPainted reach a bound holder by position, which the adapter does not track
     * itself.
     */
    public interface LabelProvider {
        LabelViewHolder findHolder(int position);
    }
}
