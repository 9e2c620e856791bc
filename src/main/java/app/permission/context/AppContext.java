/*
 * Lets permission requests run on a plain Context instead of an Activity. Intents started through
 * it get FLAG_ACTIVITY_NEW_TASK, and result-based starts always throw. Rationale checks call
 * shouldShowRequestPermissionRationale on the PackageManager through reflection.
 */
package app.permission.context;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * AppContext - Context implementation for application-level requests.
 *
 * Responsibilities:
 * - Start activities with FLAG_ACTIVITY_NEW_TASK as required by application context.
 * - Rationale checking is handled by reflecting into PackageManager on API >= M.
 */
public class AppContext extends RequestContext {

    private Context context;

    public AppContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public void startIntent(Intent intent) {
        // A non-Activity context needs the new-task flag to start an activity; the flag is added
        // to the caller's own Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        // With no Activity to receive a result, this always throws, so callers on this context can
        // only use startIntent.
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < 23) return false;
        PackageManager packageManager = context.getPackageManager();
        Class<? extends PackageManager> pmClass = packageManager.getClass();
        try {
            // Any failure here falls to the catch and yields false, such as getMethod finding no
            // such method on the runtime PackageManager class.
            Method method = pmClass.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) method.setAccessible(true);
            return (boolean) method.invoke(packageManager, permission);
        } catch (Exception e) {
            return false;
        }
    }
}
