/*
 * Receives checkEnvReady's outcome: the check result or its exception.
 */
package app.billing.huawei;

import com.huawei.hms.iap.entity.IsEnvReadyResult;

public interface EnvReadyCallback {
	void onEnvReady(IsEnvReadyResult result);
	void onFailure(Exception e);
}
