/*
 * Maps each product kind to the IAP price type code sent in product and owned-purchase requests:
 * 0, 1 or 2.
 */
package app.billing.huawei;

public enum ProductType {
    CONSUMABLE(0), NON_CONSUMABLE(1), AUTO_SUBSCRIPTION(2);

    public int priceType;
    ProductType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType(){
        return priceType;
    }
}
