// Stand-in for Huawei's IAP ProductInfo (store/billing kit, not served here): a product and its store price.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    public String productId;
    public String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
