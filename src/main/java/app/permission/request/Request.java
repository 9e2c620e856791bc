package app.permission.request;

import app.permission.PermissionCallback;

import java.util.List;

/**
 * A request for a set of permissions, with callbacks for the granted and denied outcomes.
 */
public interface Request {
    void start();

    Request onDenied(PermissionCallback<List<String>> deniedCallback);

    Request permissions(String... permissions);

    Request onGranted(PermissionCallback<List<String>> grantedCallback);
}
