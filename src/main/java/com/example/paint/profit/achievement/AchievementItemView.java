/*
 * onFinishInflate binds the child views and the claim click, and setItem redraws the row from the
 * achievement. setItem must run after inflation, since it writes into those views, and before any
 * click, since the click handler reads item.
 */
package com.example.paint.profit.achievement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.profit.achievement.Achievement;
import app.profit.achievement.AchievementRegistry;

import com.example.paint.R;

/**
 * Row of achievement_item: the icon lights up once the threshold is met; the claim button shows
 * while the reward waits to be claimed and pays it.
 */
public class AchievementItemView extends LinearLayout {
    public Achievement item;
    public ImageView icon;
    public TextView title;
    public TextView reward;
    public TextView progress;
    public TextView claim;

    public AchievementItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        reward = findViewById(R.id.reward);
        progress = findViewById(R.id.progress);
        claim = findViewById(R.id.claim);
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claims only once: once unlocked the guard fails, and rebinding hides the button.
                if (item.isRequirementMet() && !item.isUnlocked()) {
                    item.unlock();
                    setItem(item);
                }
            }
        });
    }

    public void setItem(Achievement achievement) {
        item = achievement;
        boolean met = achievement.isRequirementMet();
        icon.setImageResource(met ? achievement.getOnIcon() : achievement.getOffIcon());
        title.setText(achievement.getTitleRes());
        reward.setText("+" + achievement.getRewardPoints());
        // Capped at the requirement, so 12 coloured pictures against a requirement of 10 shows
        // "10/10".
        int count = Math.min(AchievementRegistry.getColoredPictureCount(), achievement.getRequiredCount());
        progress.setText(count + "/" + achievement.getRequiredCount());
        // Visible only between meeting the requirement and claiming the reward.
        claim.setVisibility(met && !achievement.isUnlocked() ? VISIBLE : GONE);
    }
}
