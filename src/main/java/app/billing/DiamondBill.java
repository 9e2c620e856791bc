/*
 * Catalog of the diamond packs sold in the shop. Each constant holds a numeric bill id, a store
 * product id, a display price string, the number of diamonds it grants and a drawable resource for
 * its cover. PurchaseManager.grantDiamonds matches a purchased product id against skuId to find
 * the rewardNum to report.
 */
package app.billing;

import com.example.paint.R;

public enum DiamondBill {
    /**
     * The reward entry uses -1 for its id, product id and price and grants 10 diamonds.
     * grantDiamonds does not compare against it, so no purchase selects it.
     */
    BILL_ID_DIAMOND_REWARD(-1, "-1", "-1", 10, R.mipmap.ic_shop_diamond_1),
    BILL_ID_DIAMOND_100(6, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.gem100", "￥0.99", 100, R.mipmap.ic_shop_diamond_2),
    BILL_ID_DIAMOND_500(7, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.gem500", "￥3.99", 500, R.mipmap.ic_shop_diamond_3),
    BILL_ID_DIAMOND_1000(8, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.gem1000", "￥6.99", 1000, R.mipmap.ic_shop_diamond_4),
    BILL_ID_DIAMOND_2000(9, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.gem2000", "￥9.99", 2000, R.mipmap.ic_shop_diamond_5),
    BILL_ID_DIAMOND_5000(10, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.gem5000", "￥19.99", 5000, R.mipmap.ic_shop_diamond_6),
    BILL_ID_DIAMOND_10000(11, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.gem10000", "￥29.99", 10000, R.mipmap.ic_shop_diamond_7);

    /**
     * The fields are public and not final, so any caller can reassign them on the shared constant
     * for the whole process.
     */
    public int billId;
    public String skuId;
    public String price;
    public int rewardNum;
    public int coverId;

    DiamondBill(int billId, String skuId, String price, int rewardNum, int coverId) {
        this.billId = billId;
        this.skuId = skuId;
        this.price = price;
        this.rewardNum = rewardNum;
        this.coverId = coverId;
    }

    @Override
    public String toString() {
        // Prints all five fields in brace form, for example {billId=6, skuId='...', price='...',
        // rewardNum=100, coverId=...}.
        return "{" +
                "billId=" + billId +
                ", skuId='" + skuId + '\'' +
                ", price='" + price + '\'' +
                ", rewardNum=" + rewardNum +
                ", coverId=" + coverId +
                '}';
    }
}
