/*
 * Base for activities: onCreate registers the activity with IapManager and then sets the layout
 * the subclass names, and the overridden setContentView calls initViews right after inflation, so
 * the views exist when initViews runs. Each resume and pause is reported to IapManager.
 */
package app.base;

import android.os.Bundle;
import android.widget.Toast;

import app.billing.huawei.IapManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initViews();

    public void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IapManager.setCurrentActivity(this);

        setContentView(getLayoutId());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        IapManager.notifyActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume, trackActivity runs before notifyActivityResumed.
        IapManager.trackActivity(this);
        IapManager.notifyActivityResumed(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call with a layout id, including a repeated one, inflates again and runs initViews
        // again.
        initViews();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Memory callbacks and destruction are forwarded to Glide for this activity.
        com.bumptech.glide.Glide.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        com.bumptech.glide.Glide.get(this).onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clearMemory empties Glide's whole in-memory cache, not only the images loaded by this
        // activity.
        com.bumptech.glide.Glide.get(this).clearMemory();
    }
}
