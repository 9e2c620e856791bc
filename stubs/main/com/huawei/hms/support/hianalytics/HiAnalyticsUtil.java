// Stand-in for HMS's HiAnalyticsUtil (analytics service, not served here): events are dropped.
package com.huawei.hms.support.hianalytics;

import android.content.Context;

public class HiAnalyticsUtil {
    public static final HiAnalyticsUtil instance = new HiAnalyticsUtil();

    public static HiAnalyticsUtil getInstance() {
        return instance;
    }

    public boolean hasError() {
        return false;
    }

    public void onEvent2(Context context, String eventId, String value) {
    }
}
