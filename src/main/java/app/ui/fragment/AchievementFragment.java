/*
 * Shows the achievements from AchievementRegistry as a vertical list. setupViews finds the
 * RecyclerView, onViewCreated fills it with a new adapter over a copy of the registry's list, and
 * onDestroyView detaches that adapter again.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.AchievementAdapter;
import app.base.BaseFragment;
import app.profit.achievement.AchievementRegistry;

import com.example.paint.R;

import java.util.ArrayList;

public class AchievementFragment extends BaseFragment {

    public RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_achievement;
    }

    @Override
    public void setupViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // Detaching lets the view drop the adapter while the fragment lives on; the null check
            // covers a view that setupViews never reached.
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Needs recyclerView from setupViews. Each call installs a fresh layout manager and adapter,
     * replacing any earlier ones.
     */
    public final void setupRecycler() {
        AchievementAdapter adapter = new AchievementAdapter(new ArrayList<>(AchievementRegistry.getAchievements()));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }
}
