package app.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Held when the user has granted it at runtime; used to pick the permissions still to ask for.
 */
public class ManifestPermissionChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
