/*
 * Shows the outcome of a diamond unlock for an entry: its line image as a rounded cover, a success
 * or failure status, and an OK button. The entry and the success flag must be set before show,
 * since setupViews reads them once. On success, OK opens the entry in PaintActivity before the
 * dialog closes.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.R;

import app.util.RoundedCorners;

public class DiamondResultDialog extends BaseDialog<Boolean> {

    public boolean success = false;
    public Entry entry;

    public DiamondResultDialog(Context context) {
        super(context);
    }

    public DiamondResultDialog setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public DiamondResultDialog setEntry(Entry entry) {
        this.entry = entry;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_diamond_result;
    }

    @Override
    public void setupViews() {
        // Glide loads entry.line with all corners rounded and with the memory cache left enabled.
        final ImageView coverView = findViewById(R.id.cover);
        com.bumptech.glide.Glide.with(coverView)
                .load(entry.line)
                .transform(new RoundedCorners(coverView.getContext(), 6, RoundedCorners.CornerType.ALL))
                .skipMemoryCache(false)
                .into(coverView);

        // On failure the congratulations view is removed from the layout rather than only hidden.
        findViewById(R.id.congratulations).setVisibility(success ? View.VISIBLE : View.GONE);

        TextView statusView = findViewById(R.id.status);
        statusView.setText(success ? R.string.diamondPicSuccess : R.string.diamondPicFailed);

        findViewById(R.id.ok).setOnClickListener(view -> {
            if (success) {
                PaintActivity.start(view.getContext(), entry, true);
            }
            dismiss();
        });
    }
}
