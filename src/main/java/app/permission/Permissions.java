/*
 * Starts a permission request from an activity or a plain context. with() wraps the argument in a
 * RequestContext, and getCreator returns this same object. withPermissions then has the factory,
 * chosen once per process, build a Request over that context. The caller sets callbacks on the
 * returned Request and starts it.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.permission.context.ActivityContext;
import app.permission.context.AppContext;
import app.permission.context.RequestContext;
import app.permission.request.LegacyRequestFactory;
import app.permission.request.Request;
import app.permission.request.RequestFactories;
import app.permission.request.RequestFactory;
import app.permission.request.factory.RequestCreator;
import app.permission.source.PermissionSource;

/**
 * Entry of permission requests:
 * {@code Permissions.with(activity).getCreator().withPermissions(...).onGranted(...).onDenied(...).start()}.
 * With runtime permissions (API 23+) the request asks the user, before that it only checks.
 */
public class Permissions implements PermissionSource, RequestCreator {
    /**
     * Chosen once, when the class loads: API 23 and later get LegacyRequestFactory, and earlier
     * releases get RequestFactory.
     */
    public static final RequestFactories.Factory FACTORY =
            Build.VERSION.SDK_INT >= 23 ? new LegacyRequestFactory() : new RequestFactory();
    public final RequestContext context;

    public Permissions(RequestContext context) {
        this.context = context;
    }

    public static PermissionSource with(Activity activity) {
        return new Permissions(new ActivityContext(activity));
    }

    /**
     * Overload for callers without an activity. Java picks the Activity overload whenever the
     * argument's static type is Activity.
     */
    public static PermissionSource with(Context context) {
        return new Permissions(new AppContext(context));
    }

    @Override
    public RequestCreator getCreator() {
        return this;
    }

    @Override
    public Request withPermissions(String... permissions) {
        return FACTORY.create(context).permissions(permissions);
    }
}
