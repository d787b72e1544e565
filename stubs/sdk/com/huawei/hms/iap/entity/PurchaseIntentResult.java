// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.PurchaseIntentResult.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {

    private final Status status = new Status();

    public Status getStatus() {
        return status;
    }
}
