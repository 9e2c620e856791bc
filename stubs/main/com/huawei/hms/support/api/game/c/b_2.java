// Stand-in for the HMS game kit's preferences wrapper (HMS, not served here): one SharedPreferences file.
package com.huawei.hms.support.api.game.c;

import android.content.Context;
import android.content.SharedPreferences;

public class b_2 {
    public final SharedPreferences preferences;

    public b_2(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void a(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The stored string, or "" when the key is absent. */
    public String a(String key) {
        return preferences.getString(key, "");
    }
}
