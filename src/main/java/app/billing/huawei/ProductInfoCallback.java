/*
 * Receives queryProductInfo's product result or the exception it failed with.
 */
package app.billing.huawei;

import com.huawei.hms.iap.entity.ProductInfoResult;

public interface ProductInfoCallback {
	void onProductInfo(ProductInfoResult result);
	void onFailure(Exception e);
}
