package app.permission.request;

import app.permission.context.RequestContext;

/**
 * The request factories: LegacyRequestFactory asks the user, RequestFactory only checks.
 */
public class RequestFactories {
    public interface Factory {
        Request create(RequestContext context);
    }
}
