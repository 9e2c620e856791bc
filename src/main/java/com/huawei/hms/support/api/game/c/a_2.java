/*
 * Keeps one shared instance holding a random token (b) and a player id (c), and sends analytics
 * events through HiAnalyticsUtil. Each event carries a pipe-separated string. It is built from a
 * value read through c_2 under a key derived from c, the package name, the app id, a fixed code
 * and the caller's value.
 */
package com.huawei.hms.support.api.game.c;

import android.content.Context;

import com.huawei.hms.support.hianalytics.HiAnalyticsUtil;
import com.huawei.hms.utils.Util;

import java.util.UUID;

public class a_2 {
    public static a_2 a = new a_2();

    public String b = "";

    public String c = "";

    public static a_2 a() {
        return a;
    }

    public void b() {
        // A UUID without its four hyphens leaves 32 hex characters; until this runs, b stays
        // empty.
        b = UUID.randomUUID().toString().replaceAll("-", "");
    }

    public String c() {
        return c;
    }

    public void a(Context context, String eventId, String value) {
        // When the analytics util reports an error, the event is dropped before any string is
        // built.
        if (HiAnalyticsUtil.getInstance().hasError()) {
            return;
        }
        String reportStr = a(context, value);
        HiAnalyticsUtil.getInstance().onEvent2(context, eventId, reportStr);
    }

    private String a(Context context, String value) {
        String reportString = "";
        // With c still empty, the key is the bare prefix; a null read is written as the text null.
        String account = c_2.a().a(context, "hms.game.sp.playerId." + c());
        reportString = reportString + "01|" + account + "|" + context.getPackageName() + "|" + Util.getAppId(context)
                + "|40003300|" + value;
        return reportString;
    }

    public String a(boolean withDate) {
        if (withDate) {
            // Appends the current epoch milliseconds, giving token|millis.
            return b + "|" + System.currentTimeMillis();
        } else {
            return b;
        }
    }

    public void a(String playerId) {
        this.c = playerId;
    }
}
