/*
 * Wraps a BaseListAdapter and adds one footer row after its items to show a loading indicator. For
 * positions before the footer, view types, holder creation and binding are passed through to the
 * wrapped adapter unchanged. Attach and detach are forwarded so the wrapped adapter's own
 * listeners register. setLoadState changes only the footer, while a change the wrapped adapter
 * announces redraws the whole list.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.R;

public class LoadMoreAdapter<T> extends RecyclerView.Adapter {

    public BaseListAdapter<T> wrapped;

    public enum LoadState {
        LOADING,
        FINISHED,
    }

    /**
     * Starts FINISHED, so the footer stays hidden until setLoadState(LOADING).
     */
    public LoadState loadState = LoadState.FINISHED;

    public LoadMoreAdapter(BaseListAdapter<T> adapter) {
        this.wrapped = adapter;
        // A change the wrapped adapter announces (such as its FireOnceNotifier refresh) redraws
        // this list.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadState(LoadState state) {
        this.loadState = state;
        // The footer is always the last position, so only that row is rebound. For example, five
        // wrapped items give a count of six, and position five is redrawn.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (wrapped != null) {
            wrapped.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (wrapped != null) {
            wrapped.onDetachedFromRecyclerView(recyclerView);
        }
    }

    public LoadState getLoadState() {
        return this.loadState;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 100001 marks the footer, so the wrapped adapter must not use that value as a view type.
        if (viewType == 100001) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more, parent, false);
            return new LoadMoreViewHolder(view);
        } else {
            return wrapped.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 100001) {
            LoadMoreViewHolder loadHolder = (LoadMoreViewHolder) holder;
            if (loadState == LoadState.LOADING) {
                loadHolder.loadingView.setVisibility(View.VISIBLE);
            } else if (loadState == LoadState.FINISHED) {
                loadHolder.loadingView.setVisibility(View.GONE);
            }
        } else {
            wrapped.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // The footer row is always present, so a count of one means an empty wrapped list with
        // only the footer.
        return wrapped.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 100001;
        } else {
            return wrapped.getItemViewType(position);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public View loadingView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            this.loadingView = itemView;
        }
    }
}
