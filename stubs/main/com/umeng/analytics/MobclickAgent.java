// Stand-in for Umeng's MobclickAgent (analytics service, not served here): page events that are dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
