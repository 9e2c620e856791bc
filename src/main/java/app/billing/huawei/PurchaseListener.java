/*
 * Purchase outcome callbacks; by default, onPurchaseFailed passes its code on to onPurchaseError.
 */
package app.billing.huawei;

public interface PurchaseListener {
	void onPurchaseSuccess(String productId);
	void onPurchaseError(int errCode);
	default void onPurchaseFailed(int errCode) {
		onPurchaseError(errCode);
	}
}
