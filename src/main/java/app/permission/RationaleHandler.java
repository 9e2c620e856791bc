package app.permission;

import android.content.Context;

/**
 * Explains why the permissions are needed, then calls chain.proceed() to ask for them.
 */
public interface RationaleHandler<T> {
    void showRationale(Context context, T data, RationaleChain chain);
}
