// Stand-in for Huawei's HMF OnSuccessListener (store/billing kit, not served here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
