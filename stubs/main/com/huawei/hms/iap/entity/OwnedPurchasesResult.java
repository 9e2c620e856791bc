// Stand-in for Huawei's IAP OwnedPurchasesResult (store/billing kit, not served here): the owned purchases, all on one page.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    public final List<String> inAppPurchaseDataList;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    /** Everything is on the first page: no token for a next one. */
    public String getContinuationToken() {
        return null;
    }
}
