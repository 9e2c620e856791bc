/*
 * Base for the app's dialogs. onCreate inflates the layout a subclass names in getLayoutId, shapes
 * the window and then calls setupViews so the subclass can bind its views. The callback is cleared
 * on every dismiss, so subclasses must invoke it before calling dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.util.DensityUtil;

public abstract class BaseDialog<T> extends Dialog {

    public ResultCallback<T> callback = null;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog<T> setCallback(ResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void dismiss() {
        callback = null;
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public void setContentView(int layoutResId) {
        // This must come before super.setContentView, because the platform throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResId);

        WindowManager.LayoutParams window = getWindow().getAttributes();
        // The width is 80% of the screen, so 1080 px gives 864. Subclasses may override it in
        // setupViews, which runs afterwards.
        window.width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.8f);
        window.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.gravity = Gravity.CENTER;

        getWindow().setAttributes(window);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setupViews();
    }

    public abstract void setupViews();

    public abstract int getLayoutId();
}
