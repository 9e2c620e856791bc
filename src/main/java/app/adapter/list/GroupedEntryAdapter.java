/*
 * Lists groups of entries, one row per map key. Each row shows the group's name and its first two
 * entries through a GroupViewHolder. Rows follow the key array taken from the map's key set at
 * construction, so the map's iteration order sets the row order.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.bean.Entry;
import com.example.paint.bean.Group;
import com.example.paint.R;

import java.util.List;
import java.util.Map;

public class GroupedEntryAdapter extends EntryBaseAdapter<Entry> {

    public Map<Group, List<Entry>> groups = null;

    /**
     * Snapshot of the map's keys, taken once in the constructor and indexed by row position.
     */
    public Object[] groupKeys = null;

    public GroupedEntryAdapter(Map<Group, List<Entry>> map) {
        // The base item list stays null; rows come from the map instead.
        super(null);
        this.groups = map;
        if (this.groups != null) {
            this.groupKeys = map.keySet().toArray();
        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.all_gallery_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        viewHolder.bindGroup((Group) groupKeys[position], groups.get(groupKeys[position]),
                position);
    }
}
