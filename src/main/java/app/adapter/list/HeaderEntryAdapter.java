/*
 * Shows entries under month headers in a single list. An item with a null id is a header row:
 * getItemViewType returns 1 for it, onCreateViewHolder inflates daily_header, and onBindViewHolder
 * writes a month label from the item's month field. All other items are entry cells that also show
 * their day. Like EntryListAdapter, it listens to FireOnceNotifier while attached and redraws
 * everything on each fire.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.observer.FireOnceNotifier;
import app.util.CalendarUtils;

import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.Locale;

public class HeaderEntryAdapter extends EntryBaseAdapter<Entry> implements FireOnceNotifier.FireOnceListener {

    public HeaderEntryAdapter(ArrayList<Entry> entries) {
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
        FireOnceNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onFire() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.daily_header, parent, false);
            return new MonthHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.entry, parent, false);
            return new EntryInfoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MonthHeaderViewHolder) {
            Entry entry = items.get(position);
            MonthHeaderViewHolder headerViewHolder = (MonthHeaderViewHolder) holder;
            // Chinese locales get month + 1 followed by 月, so month is zero-based: month 0 reads
            // as 1月 and month 11 as 12月. Other locales pass the same zero-based value to
            // CalendarUtils.getMonthName.
            String headerText = Locale.getDefault().getLanguage().
                    toLowerCase().startsWith("zh") ?
                    String.valueOf(entry.month + 1) + "月" :
                    CalendarUtils.getMonthName(entry.month);
            headerViewHolder.headerText.setText(headerText);
        } else {
            EntryInfoViewHolder viewHolder = ((EntryInfoViewHolder) holder);
            viewHolder.bind(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are recognised only by a null id, so an entry needs an id to be shown as a cell.
        // The value 1 must match the check in onCreateViewHolder.
        if (items.get(position).id == null) {
            return 1; // header
        } else {
            return 2; // item
        }
    }

    public class MonthHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView headerText;

        public MonthHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header);
        }
    }

}
