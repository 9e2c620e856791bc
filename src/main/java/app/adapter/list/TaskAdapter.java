/*
 * Lists BaseTask items in a RecyclerView, inflating task_item for each row and handing the task to
 * the row's TaskItemView, which does all the drawing.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.paint.profit.task.TaskItemView;
import com.example.paint.R;

import app.task.BaseTask;

import java.util.ArrayList;

public class TaskAdapter extends BaseListAdapter<BaseTask> {

	public TaskAdapter(ArrayList<BaseTask> items) {
		super(items);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false so that the RecyclerView, not the inflater, adds the row to the
		// parent.
		return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		TaskViewHolder viewHolder = (TaskViewHolder) holder;
		viewHolder.bind(items.get(position));
	}

	public class TaskViewHolder extends RecyclerView.ViewHolder {

		public TaskViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		/**
		 * The root view of task_item must be a TaskItemView, or the cast below throws
		 * ClassCastException.
		 */
		public void bind(BaseTask item) {
			((TaskItemView) this.itemView).setItem(item);
		}
	}
}
