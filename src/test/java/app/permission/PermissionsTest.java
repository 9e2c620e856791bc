/*
 * Drives a storage permission request from start to callback under Robolectric. request builds the
 * request from a PermissionSource and records which callback fires into outcome. Starting the
 * request launches BridgeActivity. answer builds that bridge, checks that it asked the system for
 * both storage permissions and feeds it a result. It then waits until a callback has written to
 * outcome. Each test sets the shadow application's grants before answer, and that state decides
 * which callback runs.
 */
package app.permission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.permission.dispatch.BridgeActivity;
import app.permission.source.PermissionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    public static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> outcome = new ArrayList<>();

    /** Asks for storage as the painting screen and the item dialog do. */
    public void request(PermissionSource source) {
        source.getCreator().withPermissions(STORAGE)
                .onGranted(granted -> outcome.add("granted " + granted))
                .onDenied(denied -> outcome.add("denied " + denied))
                .start();
    }

    /** The bridge asks the system; the user's answer is already in the shadow when the result comes. */
    public void answer(Intent bridge) throws Exception {
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        // setup runs the bridge through create, start and resume, which is when it makes its
        // request to the system.
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // The grant array is all zeros, yet the denied test still ends in onDenied, so the outcome
        // comes from the shadow's permission state and not from this array.
        activity.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[2]);
        assertTrue(activity.isFinishing());
        // Polls up to 200 times, 20 ms apart, for about four seconds in all. Sleeping lets work
        // off the main thread finish, and idling runs what it posted to the main looper.
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void grantedRunsOnGranted() throws Exception {
        // With an activity as the source, the bridge is started from that activity, so the intent
        // is read from the activity's shadow.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        request(Permissions.with(screen));
        shadowOf(app).grantPermissions(STORAGE);
        answer(shadowOf(screen).getNextStartedActivity());
        // Granted permissions come back as one list in the order they were requested.
        assertEquals(Collections.singletonList("granted [" + WRITE_EXTERNAL_STORAGE + ", " + READ_EXTERNAL_STORAGE + "]"), outcome);
    }

    @Test
    public void deniedRunsOnDenied() throws Exception {
        request(Permissions.with(app));
        Intent bridge = shadowOf(app).getNextStartedActivity();
        // Started from the application context, the bridge must carry FLAG_ACTIVITY_NEW_TASK,
        // which Android requires for starting an activity outside an activity.
        assertTrue((bridge.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        answer(bridge);
        // Only the refused permission is reported, and onGranted does not also fire for the
        // granted one.
        assertEquals(Collections.singletonList("denied [" + WRITE_EXTERNAL_STORAGE + "]"), outcome);
    }
}
