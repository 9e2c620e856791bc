/*
 * Stores strings as Base64 of their UTF-8 bytes, and reads them back by decoding, under the store
 * name hms.game.login.info. Both directions log and swallow any exception.
 */
package com.huawei.hms.support.api.game.c;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.support.log.common.Base64;

public class c_2 {
  public static c_2 a = new c_2();
  
  public static c_2 a() {
    return a;
  }
  
  public void a(Context context, String key, String value) {
    try {
      String secret = Base64.encode(value.getBytes("UTF-8"));
      (new b_2(context, "hms.game.login.info")).a(key, secret);
    } catch (Exception e) {
      HMSLog.e("HuaweiGameApiImpl", "putSecretString error:" + e.toString());
    } 
  }
  
  public String a(Context context, String key) {
    String str = null;
    try {
      str = (new b_2(context, "hms.game.login.info")).a(key);
      // Null or empty stored values are returned undecoded.
      if (TextUtils.isEmpty(str))
        return str;
      str = new String(Base64.decode(str), "UTF-8");
    } catch (Exception e) {
      HMSLog.e("HuaweiGameApiImpl", "getSecretString error:" + e.toString());
    } 
    // This returns null if the read threw, or the still-encoded text if only decoding failed.
    return str;
  }
}
