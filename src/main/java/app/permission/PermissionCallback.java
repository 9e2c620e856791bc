package app.permission;

/**
 * Receives the outcome of a permission request: the granted or the denied permissions.
 */
public interface PermissionCallback<T> {
    void onAction(T data);
}
