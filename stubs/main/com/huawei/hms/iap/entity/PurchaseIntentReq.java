// Stand-in for Huawei's IAP PurchaseIntentReq (store/billing kit, not served here): the product to buy.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    public String productId;
    public int priceType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
