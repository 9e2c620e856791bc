// Stand-in for Huawei's JOS JosApps (store/billing kit, not served here): hands out clients that offer no update.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;

public class JosApps {
    /** The second argument is the signed-in account; there is none here. */
    public static JosAppsClient getJosAppsClient(Activity activity, Object account) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
