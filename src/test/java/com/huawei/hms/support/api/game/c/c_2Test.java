/*
 * Robolectric test: a string given to c_2.a().a with a context and a key must come back unchanged,
 * ü included, from the two-argument call with that key, and a key never written must read as
 * empty.
 */
package com.huawei.hms.support.api.game.c;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class c_2Test {
    /** A stored string reads back unchanged; a key never stored reads as empty. */
    @Test
    public void storesAndReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        c_2.a().a(context, "hms.game.sp.playerId.1", "player ü 1");
        assertEquals("player ü 1", c_2.a().a(context, "hms.game.sp.playerId.1"));
        assertEquals("", c_2.a().a(context, "hms.game.sp.playerId.2"));
    }
}
