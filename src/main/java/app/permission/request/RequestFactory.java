/*
 * Factory that builds a PermissionRequest, which checks permissions but never prompts.
 */
package app.permission.request;

import app.permission.context.RequestContext;

/**
 * Creates PermissionRequest instances.
 */
public class RequestFactory implements RequestFactories.Factory {
    @Override
    public Request create(RequestContext context) {
        return new PermissionRequest(context);
    }
}
