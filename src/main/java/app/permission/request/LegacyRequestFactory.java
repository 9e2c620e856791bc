/*
 * Factory that builds a RequestImpl, so requests made through it can prompt the user.
 */
package app.permission.request;

import app.permission.context.RequestContext;

/**
 * Creates RequestImpl instances.
 */
public class LegacyRequestFactory implements RequestFactories.Factory {
    @Override
    public Request create(RequestContext context) {
        return new RequestImpl(context);
    }
}
