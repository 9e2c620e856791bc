// Stand-in for HMS's Util (HMS base, not served here): the app id from the manifest's meta-data.
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {

    /** The meta-data "com.huawei.hms.client.appid" of the application, or "" when absent. */
    public static String getAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object appId = metaData == null ? null : metaData.get("com.huawei.hms.client.appid");
            return appId == null ? "" : String.valueOf(appId);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
