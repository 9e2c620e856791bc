/*
 * Receives the successful owned-purchases task from IapManager.queryOwnedPurchases.
 */
package app.billing.huawei;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import com.huawei.hmf.tasks.Task;

public interface OwnedPurchasesCallback {
	void onOwnedPurchases(Task<OwnedPurchasesResult> task);
}
