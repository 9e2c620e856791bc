package app.permission.context;

import android.content.Context;
import android.content.Intent;

/**
 * Abstract context for permission requests. Provides the context and the ability to start intents.
 */
public abstract class RequestContext {
    public abstract Context getContext();

    public abstract void startIntent(Intent intent);

    public abstract void startIntentForResult(Intent intent, int requestCode);

    public abstract boolean shouldShowRationale(String permission);
}
