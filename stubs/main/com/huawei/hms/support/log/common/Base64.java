// Stand-in for HMS's Base64 (HMS base, not served here): hands on to android.util.Base64.
package com.huawei.hms.support.log.common;

public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
