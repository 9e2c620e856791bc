// Stand-in for Huawei's ServiceManagerEx (device framework, not served here): this machine registers no system services.
package com.huawei.android.os;

import android.os.IBinder;

public class ServiceManagerEx {

    /** The named service's binder; none is registered, so always null. */
    public static IBinder getService(String name) {
        return null;
    }
}
