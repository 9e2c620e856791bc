// Stand-in for Umeng's UMConfigure (analytics service, not served here): set-up that does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /**
     * No analytics service can be reached from here, so nothing is registered.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
