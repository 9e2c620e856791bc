// Stand-in for Huawei's IapApiException (store/billing kit, not served here): a failed store call and its status.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    public final Status status;

    public IapApiException(Status status, String message) {
        super(message);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
