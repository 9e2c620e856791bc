// Stand-in for Huawei's HMF OnFailureListener (store/billing kit, not served here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
