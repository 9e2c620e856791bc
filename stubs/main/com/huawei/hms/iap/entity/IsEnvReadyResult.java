// Stand-in for Huawei's IAP IsEnvReadyResult (store/billing kit, not served here): the answer that the store can be used.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
