package app.permission.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * ActivityContext - Context implementation for Activity based requests.
 *
 * Responsibilities:
 * - Provide the underlying Activity as Context and use it to start intents.
 * - Perform rationale checks only on API >= M.
 */
public class ActivityContext extends RequestContext {

    private Activity activity;

    public ActivityContext(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return this.activity;
    }

    @Override
    public void startIntent(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < 23) return false;
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
