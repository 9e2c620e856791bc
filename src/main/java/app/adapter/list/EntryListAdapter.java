/*
 * Plain grid of entries, each shown by a PlainEntryViewHolder over the entry layout. While
 * attached to a RecyclerView, the adapter is registered with FireOnceNotifier, and each onFire
 * redraws every row. Registration starts in onAttachedToRecyclerView and ends in
 * onDetachedFromRecyclerView, so the notifier holds the adapter only while it is attached.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.observer.FireOnceNotifier;

import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.ArrayList;

public class EntryListAdapter extends EntryBaseAdapter<Entry> implements FireOnceNotifier.FireOnceListener{

    public EntryListAdapter(ArrayList<Entry> entries) {
        super(entries);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        FireOnceNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Without this removal, the notifier would keep the adapter reachable and keep redrawing a
        // list that is no longer attached.
        FireOnceNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onFire() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.entry, parent, false);
        return new PlainEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlainEntryViewHolder viewHolder = (PlainEntryViewHolder) holder;
        viewHolder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
