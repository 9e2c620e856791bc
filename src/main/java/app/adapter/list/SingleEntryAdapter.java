/*
 * Reuses ColorEntryAdapter's row binding but hides and disables each row's delete button, so rows
 * in this list offer no delete.
 */
package app.adapter.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.bean.Entry;

import java.util.ArrayList;

public class SingleEntryAdapter extends ColorEntryAdapter {

	public SingleEntryAdapter(ArrayList<Entry> items) {
		super(items);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// The cast requires the parent adapter to create EntryBaseAdapter.ColorEntryViewHolder
		// instances.
		EntryBaseAdapter.ColorEntryViewHolder viewHolder = (EntryBaseAdapter.ColorEntryViewHolder) holder;
		// Runs after super.onBindViewHolder, so this hiding is the last change applied to the
		// button on every bind.
		viewHolder.deleteButton.setVisibility(View.GONE);
		viewHolder.deleteButton.setClickable(false);
	}

}
