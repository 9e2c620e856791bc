package app.permission.request.factory;

import app.permission.request.Request;

/**
 * Produces Request implementations for the given permissions.
 */
public interface RequestCreator {
    Request withPermissions(String... permissions);
}
