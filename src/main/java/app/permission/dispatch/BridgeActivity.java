package app.permission.dispatch;

import android.app.Activity;
import android.os.Bundle;

/**
 * Transparent activity that asks the system for the permissions of one dispatched request and
 * reports back to its listener once the user has answered.
 */
public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int key = getIntent().getIntExtra(RequestDispatcher.KEY_REQUEST, 0);
        PermissionIntent request = RequestDispatcher.getInstance().peek(key);
        if (request == null) {
            finish();
        } else if (savedInstanceState == null) {
            requestPermissions(request.permissions, key);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionIntent request = RequestDispatcher.getInstance().take(requestCode);
        if (request != null) {
            request.listener.onResult();
        }
        finish();
    }
}
