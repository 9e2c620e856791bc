// Stand-in for Huawei's IAP PurchaseResultInfo (store/billing kit, not served here): the purchase screen's answer.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    public final int returnCode;
    public final String inAppPurchaseData;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }
}
