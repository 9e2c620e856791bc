// Stand-in for the binder interface of Huawei's multipath system service (device framework, not served here).
package com.huawei.b.a;

import android.os.IBinder;
import android.os.RemoteException;

public interface a_2 {

    int a(String packageName, String sdkName, String sdkVersion) throws RemoteException;

    int a(String packageName, String scanParamJson, String appInfoParamJson, b_2 handle, String sdkName, String sdkVersion) throws RemoteException;

    int a(String packageName, String cancelParamJson, String sdkName, String sdkVersion) throws RemoteException;

    int a(String packageName) throws RemoteException;

    void f(String packageName, int bandWidth, String sdkName, String sdkVersion) throws RemoteException;

    void c(String packageName, int reconnectTimes, String sdkName, String sdkVersion) throws RemoteException;

    void e(String packageName, int appRtt, String sdkName, String sdkVersion) throws RemoteException;

    int a(String packageName, String appListParamJson, b_2 handle, String sdkName, String sdkVersion) throws RemoteException;

    int a(String packageName, b_2 callback, String sdkName, String sdkVersion) throws RemoteException;

    abstract class a_3 {

        /** The service interface a binder carries in this process, or null. */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            Object service = binder.queryLocalInterface("com.huawei.systemserver.networkengine.IHiMPEngineManager");
            // A binder from another process gives null in this stub, whereas an AIDL-generated
            // asInterface wraps such a binder in a proxy.
            return service instanceof a_2 ? (a_2) service : null;
        }
    }
}
