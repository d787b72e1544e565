// Stand-in for Huawei IAP's com.huawei.hms.iap.entity.PurchaseResultInfo.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {

    private final int returnCode;

    private final String inAppPurchaseData;

    private final String errMsg;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String errMsg) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
