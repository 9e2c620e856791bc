/*
 * Asks the user for missing runtime permissions and reports which ones end up held. start filters
 * the stored permissions with the manifest checker into requestedPermissions. Of those, the ones
 * needing a rationale go to rationaleHandler, which continues by calling proceed; if none need
 * one, proceed runs directly. proceed dispatches a PermissionIntent with this object as its result
 * listener. onResult rechecks every original permission with the app-ops checker in an AsyncTask,
 * then calls the granted or denied callback. permissions, onGranted and onDenied must be called
 * before start.
 */
package app.permission.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.permission.PermissionCallback;
import app.permission.RationaleChain;
import app.permission.RationaleHandler;
import app.permission.checker.AppOpsPermissionChecker;
import app.permission.checker.ManifestPermissionChecker;
import app.permission.checker.PermissionChecker;
import app.permission.context.RequestContext;
import app.permission.dispatch.PermissionIntent;
import app.permission.dispatch.RequestDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RequestImpl - permission request that asks the user for missing permissions.
 *
 * Responsibilities:
 * 1) Filter denied permissions using the given checker and context.
 * 2) Call rationaleHandler when some permissions should show a rationale.
 * 3) Otherwise dispatch a PermissionIntent for the missing permissions.
 * 4) On the result, recheck the permissions in the background and notify the callbacks.
 */
public class RequestImpl implements Request, RationaleChain, PermissionIntent.ResultListener {

    /**
     * Used only for the recheck in onResult, while defaultChecker decides in start what still has
     * to be asked for.
     */
    private static final PermissionChecker strictChecker = new AppOpsPermissionChecker();
    private static final PermissionChecker defaultChecker = new ManifestPermissionChecker();
    private String[] permissions;
    /**
     * The subset still missing when start ran; proceed sends exactly this array in the
     * PermissionIntent.
     */
    private String[] requestedPermissions;
    private RequestContext source;
    private PermissionCallback<List<String>> grantedCallback;
    private PermissionCallback<List<String>> deniedCallback;
    /**
     * The default handler shows nothing and calls chain.proceed() at once, so the rationale step
     * falls straight through to dispatch.
     */
    private RationaleHandler<List<String>> rationaleHandler = new RationaleHandler<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> permissions, RationaleChain chain) {
            chain.proceed();
        }
    };

    public RequestImpl(RequestContext source) {
        this.source = source;
    }

    @Override
    public void start() {
        List<String> desiredPermissions = filterDenied(defaultChecker, source, permissions);
        // Kept in a field because proceed may run later, from the rationale chain, and must send
        // the same list.
        requestedPermissions = desiredPermissions.toArray(new String[desiredPermissions.size()]);
        if (requestedPermissions.length > 0) {
            List<String> deniedPermissions = collectRationale(source, requestedPermissions);
            if (deniedPermissions.size() > 0) {
                // Returning hands control to the handler, and dispatch happens only when it calls
                // proceed on this object.
                rationaleHandler.showRationale(source.getContext(), deniedPermissions, this);
                return;
            }
            proceed();
        } else {
            // Nothing is missing, so no prompt is shown and the flow goes straight to the recheck
            // and the callbacks.
            onResult();
        }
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

    @Override
    public void proceed() {
        PermissionIntent intent = new PermissionIntent(source);
        intent.setType(2);
        intent.setPermissions(requestedPermissions);
        // Registering this object means the outcome of the dispatched request comes back through
        // onResult.
        intent.setResultListener(this);
        RequestDispatcher.getInstance().dispatch(intent);
    }

    // Rechecks all requested permissions in the background and reports the outcome.
    @Override
    public void onResult() {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Rechecks the full original permissions array, not just requestedPermissions, so
                // the callbacks cover every permission asked for.
                return filterDenied(strictChecker, source, permissions);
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

    static List<String> filterDenied(PermissionChecker checker, RequestContext source, String... permissions) {
        List<String> desiredPermissions = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(source.getContext(), permission)) {
                desiredPermissions.add(permission);
            }
        }
        return desiredPermissions;
    }

    private void notifyGranted() {
        if (grantedCallback != null) {
            // The granted callback gets the full list. If it throws, the denied callback receives
            // that same list.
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

    /**
     * Collects, in input order, each permission for which the source says a rationale should be
     * shown. Below API 23, both ActivityContext and AppContext return false, so the result is
     * empty.
     */
    private static List<String> collectRationale(RequestContext source, String... permissions) {
        List<String> denied = new ArrayList<>(1);
        for (String permission : permissions) {
            if (source.shouldShowRationale(permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
