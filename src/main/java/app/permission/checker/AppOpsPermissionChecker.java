package app.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Checks again after the user has answered: granted at runtime and not switched off by its app op.
 */
public class AppOpsPermissionChecker extends ManifestPermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        if (!super.hasPermission(context, permission)) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT;
    }
}
