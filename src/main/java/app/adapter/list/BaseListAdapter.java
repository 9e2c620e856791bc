/*
 * Base adapter that holds a mutable item list for its subclasses and reports its size, treating a
 * null list as empty. setItems replaces the contents in place and redraws the list. refresh
 * redraws without changing anything.
 */
package app.adapter.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    public ArrayList<T> items = null;

    public BaseListAdapter(ArrayList<T> ts) {
        this.items = ts;
    }

    public void setItems(List<T> list) {
        if (items != null) {
            // Clearing and refilling keeps the same list object, so callers holding it through
            // getItems see the new contents.
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
