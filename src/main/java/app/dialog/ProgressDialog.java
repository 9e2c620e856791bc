/*
 * Non-cancelable, wrap-sized dialog around a circular progress view. It is sized like BaseDialog
 * but stands apart from it and has no callback. Callers update it through setProgress.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.example.paint.view.CircleProgress;
import com.example.paint.R;

public class ProgressDialog extends Dialog {

    public CircleProgress progressBar;

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * Calls made before the dialog is created do nothing, because progressBar is found only in
     * setContentView and the value is not stored for later.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public void setContentView(int layoutResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResId);

        WindowManager.LayoutParams window = getWindow().getAttributes();
        window.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.gravity = Gravity.CENTER;

        getWindow().setAttributes(window);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Back presses and outside touches cannot close it, so it goes away only when code
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        progressBar = findViewById(R.id.progressBar);
    }

    public int getLayoutId() {
        return R.layout.dialog_progress;
    }
}
