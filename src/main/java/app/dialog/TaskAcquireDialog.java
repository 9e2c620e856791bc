/*
 * Full-screen dialog for a task, with an action button and a cancel button. Its texts come from a
 * BaseTask when one is set, and otherwise from the plain title and subtitle strings. All setters
 * must be called before show, because setupViews reads them once.
 */
package app.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import app.task.BaseTask;
import app.util.StringUtils;

import com.example.paint.R;

public class TaskAcquireDialog extends BaseDialog<Boolean> {

    public BaseTask item;
    public String title;
    public String subtitle;

    public TaskAcquireDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_task_accquire;
    }

    @Override
    public void setupViews() {
        WindowManager.LayoutParams window = getWindow().getAttributes();
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(window);

        TextView titleView = findViewById(com.norvomex.regionpixelsource.R.id.title);
        // An item takes precedence over the title string. With neither, or with an empty title,
        // the layout's own text stays.
        if (item != null) {
            titleView.setText(item.getTitle());
        } else if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        TextView subtitleView = findViewById(R.id.subtitle);
        // The subtitle follows the same precedence as the title.
        if (item != null) {
            subtitleView.setText(item.getSubtitle());
        } else if (!StringUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
        
        // Only the action button reports through onPositive; cancel closes without any callback.
        findViewById(com.example.paint.R.id.action).setOnClickListener(v -> {
            if (callback != null) callback.onPositive(true);
            dismiss();
        });

        findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
        });
    }

    public TaskAcquireDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TaskAcquireDialog setItem(BaseTask item) {
        this.item = item;
        return this;
    }

    public TaskAcquireDialog setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }
}
