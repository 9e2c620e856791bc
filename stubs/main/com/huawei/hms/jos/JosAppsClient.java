// Stand-in for Huawei's JOS JosAppsClient (store/billing kit, not served here): there is nothing to set up.
package com.huawei.hms.jos;

public class JosAppsClient {
    public void init() {
    }
}
