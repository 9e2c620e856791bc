// Stand-in for Huawei's IAP ProductInfoResult (store/billing kit, not served here): the stand-in store knows no prices, so none is ever made.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult {
    public List<ProductInfo> productInfoList;

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
