// Stand-in for Huawei's update SDK ApkUpgradeInfo (store/billing kit, not served here): an offered update; the stand-in offers none.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
