// Stand-in for Huawei's IAP ConsumeOwnedPurchaseResult (store/billing kit, not served here): the consumed purchase's JSON.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
    public final String consumePurchaseData;

    public ConsumeOwnedPurchaseResult(String consumePurchaseData) {
        this.consumePurchaseData = consumePurchaseData;
    }

    public String getConsumePurchaseData() {
        return consumePurchaseData;
    }
}
