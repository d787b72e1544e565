// Stand-in for Huawei HMS's com.huawei.hms.support.api.client.Status.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

/**
 * A status whose resolution is the IAP payment screen; its result comes back to the activity's onActivityResult.
 */
public class Status {

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent("com.huawei.hms.iap.PAY"), requestCode);
    }
}
