// Stand-in for Huawei's Iap entry point (store/billing kit, not served here): hands out the stand-in store's client.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
