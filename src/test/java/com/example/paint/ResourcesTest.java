package com.example.paint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The two resource ids the code writes as literals keep their values in the generated R. */
public class ResourcesTest {
    @Test
    public void fixedIdsKeepTheirValues() {
        assertEquals(app.billing.huawei.LayoutResources.activity_translucent, R.layout.activity_translucent);
        assertEquals(app.badge.LauncherResources.ic_launcher, R.mipmap.ic_launcher);
    }
}
