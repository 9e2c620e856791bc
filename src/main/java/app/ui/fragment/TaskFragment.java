/*
 * Lists the tasks from TaskManager in a vertical list. setupViews finds the list, onViewCreated
 * fills it through setupList, and onDestroyView detaches the adapter again.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.TaskAdapter;
import app.base.BaseFragment;
import app.task.TaskManager;

import com.example.paint.R;

import java.util.ArrayList;

public class TaskFragment extends BaseFragment {

    public RecyclerView taskList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before super.onDestroyView runs.
        if (taskList != null) {
            taskList.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        taskList = rootView.findViewById(R.id.recyclerView);
    }

    public final void setupList() {
        // The tasks are copied into a new ArrayList, so the adapter holds its own list rather than
        // the collection TaskManager returned; each call builds a fresh adapter.
        TaskAdapter adapter = new TaskAdapter(new ArrayList<>(TaskManager.getTasks()));
        // With no orientation given, LinearLayoutManager lays the tasks out vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        taskList.setLayoutManager(linearLayoutManager);
        taskList.setAdapter(adapter);
    }
}
