/*
 * Shows the user's colored entries using the item_color layout, binding each one to a
 * ColorEntryViewHolder from EntryBaseAdapter. That holder draws the cover with rounded corners and
 * opens the entry on tap. It also offers a delete button that asks for confirmation before the
 * entry's files are removed.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.bean.Entry;
import com.example.paint.R;

import java.util.ArrayList;

public class ColorEntryAdapter extends EntryBaseAdapter<Entry> {

    public ColorEntryAdapter(ArrayList<Entry> entries) {
        super(entries);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_color, parent, false);
        return new ColorEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorEntryViewHolder viewHolder = (ColorEntryViewHolder) holder;
        viewHolder.bind(items.get(position), position);
    }
}
