/*
 * Checks that the multipath engine's singleton manager validates input before it does anything
 * else. getMultipathSupported returns -2 for a malformed package name or version and never reaches
 * the service lookup. It returns -1 once the input passes, because the service is absent under
 * Robolectric. checkParamByType takes policy types 1, 2 and 3. It returns a message that names the
 * broken field, or paramCheckFinish when the policy passes.
 */
package app.multipath.engine;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipathEngineManagerTest {
    public final MultipathEngineManager manager = MultipathEngineManager.getInstance();

    /** Malformed input is refused here (-2); valid input reaches the lookup, and the service is absent (-1). */
    @Test
    public void inputIsCheckedBeforeTheServiceLookup() {
        assertEquals(-2, manager.getMultipathSupported("a..b", "sdk", "v1"));
        // The package name here is well formed, so the version string alone makes this call fail,
        // unlike the v1 version accepted below.
        assertEquals(-2, manager.getMultipathSupported("a.b", "sdk", "1.0"));
        assertEquals(-1, manager.getMultipathSupported("a.b_2.c", "sdk_1", "v1"));
    }

    /** Each malformed policy names the rule it breaks. */
    @Test
    public void checkParamByTypeNamesTheBrokenRule() {
        assertEquals("Illegal \"multipath_policy_type\": 4", manager.checkParamByType("{\"multipath_policy_type\":4}", 1));
        // 256 is above 255, the largest IPv4 octet, so the address fails even though the scale and
        // flow type are acceptable.
        assertEquals("Illegal \"multipath_ip_address\"", manager.checkParamByType(
                "{\"multipath_flow_scale\":2,\"multipath_flow_type\":1,\"multipath_ip_address\":\"256.1.1.1\"}", 2));
        assertEquals("Illegal \"multipath_app_switch\"", manager.checkParamByType("{\"multipath_user_id\":\"u\","
                + "\"multipath_app_list\":[{\"multipath_app_pkgname\":\"a.b\",\"multipath_app_switch\":4}]}", 3));
        assertEquals("paramCheckFinish", manager.checkParamByType("{\"multipath_flow_scale\":1,\"multipath_flow_type\":3}", 2));
    }
}
