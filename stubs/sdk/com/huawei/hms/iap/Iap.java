// Stand-in for Huawei IAP's com.huawei.hms.iap.Iap (HMS IAP is not on Maven Central).
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {

    private Iap() {}

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
