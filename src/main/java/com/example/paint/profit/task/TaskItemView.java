package com.example.paint.profit.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task.BaseTask;

import com.example.paint.R;

/**
 * Row of task_item: the icon lights up once the target is reached; the claim button shows while
 * the reward waits to be claimed and claims it.
 */
public class TaskItemView extends LinearLayout {
    public BaseTask item;
    public ImageView icon;
    public TextView title;
    public TextView aim;
    public TextView progress;
    public TextView claim;

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        aim = findViewById(R.id.aim);
        progress = findViewById(R.id.progress);
        claim = findViewById(R.id.claim);
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isLocked() && !item.isDone()) {
                    item.complete();
                    setItem(item);
                }
            }
        });
    }

    public void setItem(BaseTask task) {
        item = task;
        boolean reached = task.isLocked() || task.isDone();
        icon.setImageResource(reached ? task.getOnIconRes() : task.getOffIconRes());
        title.setText(task.getTitleResId());
        aim.setText(task.getAimResId());
        // Stored progress stops one short of the target when the target is reached.
        progress.setText((reached ? task.getTarget() : task.getProgress()) + "/" + task.getTarget());
        claim.setVisibility(task.isLocked() && !task.isDone() ? VISIBLE : GONE);
    }
}
