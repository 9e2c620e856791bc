/*
 * Shows a list of Achievement objects in a RecyclerView, one row per item. onCreateViewHolder
 * inflates the achievement_item layout and wraps it in an AchievementViewHolder. onBindViewHolder
 * hands the item at the row's position to that holder, which passes it on to the row's view. The
 * item list and its count come from BaseListAdapter.
 */
package app.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.profit.achievement.Achievement;

import com.example.paint.profit.achievement.AchievementItemView;
import com.example.paint.R;

import java.util.ArrayList;

public class AchievementAdapter extends BaseListAdapter<Achievement> {

    public AchievementAdapter(ArrayList<Achievement> achievements) {
        super(achievements);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                achievement_item, parent, false);
        return new AchievementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
        viewHolder.bind(items.get(position));
    }

    public class AchievementViewHolder extends RecyclerView.ViewHolder {

        public AchievementViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(Achievement item) {
            // This cast holds only while the root view of the achievement_item layout is an
            // AchievementItemView; any other root type throws ClassCastException on bind.
            AchievementItemView view = (AchievementItemView) itemView;
            view.setItem(item);
        }
    }
}
