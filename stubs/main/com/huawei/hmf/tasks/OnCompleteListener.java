// Stand-in for Huawei's HMF OnCompleteListener (store/billing kit, not served here).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
