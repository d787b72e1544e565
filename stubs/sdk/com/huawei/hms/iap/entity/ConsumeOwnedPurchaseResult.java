// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
