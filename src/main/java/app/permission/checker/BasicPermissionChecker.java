package app.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Before runtime permissions (API < 23) a permission is held when the manifest declares it.
 */
public class BasicPermissionChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
