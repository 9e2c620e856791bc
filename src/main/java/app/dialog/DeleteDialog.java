/*
 * Confirmation dialog for deletion that reports the choice through the callback. Both buttons pass
 * true, so the caller can tell them apart only by which method fires.
 */
package app.dialog;

import android.content.Context;

import com.example.paint.R;

public class DeleteDialog extends BaseDialog<Boolean> {

    public DeleteDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete;
    }

    @Override
    public void setupViews() {
        findViewById(R.id.negative).setOnClickListener(view -> {
            if (callback != null) callback.onNegative(true);
            dismiss();
        });

        findViewById(R.id.positive).setOnClickListener(view -> {
            if (callback != null) callback.onPositive(true);
            dismiss();
        });
    }
}
