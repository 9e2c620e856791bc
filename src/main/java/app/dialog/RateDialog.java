package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.paint.R;

/**
 * Asks for a rating: positive opens the app's page in the store, negative just closes.
 */
public class RateDialog extends BaseDialog<Boolean> {

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rate;
    }

    @Override
    public void setupViews() {
        findViewById(R.id.positive).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            dismiss();
        });

        findViewById(R.id.negative).setOnClickListener(v -> dismiss());
    }
}
