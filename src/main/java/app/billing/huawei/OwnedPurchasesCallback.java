package app.billing.huawei;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import c.e.f.a.f_2;

/**
 * Called only when the owned-purchases query succeeds, with the whole task.
 */
public interface OwnedPurchasesCallback {
	void onOwnedPurchases(f_2<OwnedPurchasesResult> task);
}
