/*
 * Checks a set of permissions off the main thread without prompting the user, then reports the
 * outcome through callbacks. The builder methods permissions, onGranted and onDenied only store
 * state, and start reads that state later, so they must be called before start. start runs
 * filterDenied in an AsyncTask. Back on the main thread, it calls the granted callback with the
 * full list when nothing is missing, or the denied callback with only the missing permissions.
 */
package app.permission.request;

import android.os.AsyncTask;
import android.util.Log;

import app.permission.PermissionCallback;
import app.permission.checker.BasicPermissionChecker;
import app.permission.checker.PermissionChecker;
import app.permission.context.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PermissionRequest - checks the permissions in the background without asking the user.
 *
 * Responsibilities:
 * - Filter denied permissions from the provided list
 * - If all granted -> notify grantedCallback once
 * - If some denied -> notify deniedCallback with filtered list
 */
public class PermissionRequest implements Request {
    private static final PermissionChecker checker = new BasicPermissionChecker();
    private RequestContext source;
    private String[] permissions;
    private PermissionCallback<List<String>> grantedCallback;
    private PermissionCallback<List<String>> deniedCallback;

    public PermissionRequest(RequestContext source) {
        this.source = source;
    }

    @Override
    public void start() {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Reads the permissions field when the task runs, so permissions() must already
                // have set a non-null array.
                return filterDenied(checker, source, permissions);
            }

            @Override
            protected void onPostExecute(List<String> deniedPermissions) {
                if (deniedPermissions.isEmpty()) {
                    notifyGranted();
                } else {
                    notifyDenied(deniedPermissions);
                }
            }
        }.execute();
    }

    /**
     * Returns, in input order, each permission the checker reports as not held; an empty result
     * means all are held. Example: input [A, B] with only A held gives [B].
     */
    static List<String> filterDenied(PermissionChecker checker, RequestContext source, String... permissions) {
        List<String> desiredPermissions = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(source.getContext(), permission)) {
                desiredPermissions.add(permission);
            }
        }
        return desiredPermissions;
    }

    @Override
    public Request onDenied(PermissionCallback<List<String>> deniedCallback) {
        this.deniedCallback = deniedCallback;
        return this;
    }

    @Override
    public Request permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request onGranted(PermissionCallback<List<String>> grantedCallback) {
        this.grantedCallback = grantedCallback;
        return this;
    }

    private void notifyGranted() {
        if (grantedCallback != null) {
            // The granted callback receives the whole requested array as a list, not a filtered
            // one.
            List<String> grantPermissions = Arrays.asList(permissions);
            try {
                grantedCallback.onAction(grantPermissions);
            } catch (Exception e) {
                Log.e("AndPermission", "Please check the onGranted() method body for bugs.", e);
                if (deniedCallback != null) deniedCallback.onAction(grantPermissions);
            }
        }
    }

    private void notifyDenied(List<String> deniedPermissions) {
        if (deniedCallback != null) deniedCallback.onAction(deniedPermissions);
    }
}
