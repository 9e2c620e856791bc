package app.permission.dispatch;

import app.permission.context.RequestContext;

/**
 * What the bridge activity is to do (type 2: ask for permissions) and whom it reports back to.
 */
public class PermissionIntent {
    public final RequestContext source;
    public int type;
    public String[] permissions;
    public ResultListener listener;

    public PermissionIntent(RequestContext source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResult();
    }
}
