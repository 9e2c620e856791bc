package app.permission.source;

import app.permission.request.factory.RequestCreator;

/**
 * Supplies the RequestCreator used to build permission requests.
 */
public interface PermissionSource {
    RequestCreator getCreator();
}
