/*
 * Handles the service's answer to a launch-billing-flow request. On success it first tells the
 * app's purchases listener that the payment dialog is about to show, then starts
 * ProxyBillingActivity with the payment info, handing it the same listener through a static field.
 * On failure the listener, if one is set, gets the remote code and message with an empty purchase
 * list.
 */
package app.billing.client;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.ui.ProxyBillingActivity;

import java.util.Collections;

import app.billing.ipc.IBillingResultCallback;

public class PurchaseFlowCallback extends IBillingResultCallback.Stub {

    public final Activity activity;
    public final BillingClientImpl client;

    public PurchaseFlowCallback(BillingClientImpl client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String payInfo) {
        if (client.purchasesUpdatedListener != null) {
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    client.purchasesUpdatedListener.onPurchasesUpdated(BillingClientImpl.buildResult(client,
                            BillingResponseCode.PAYMENT_SHOW_DIALOG, "show payment dialog"), Collections.<Purchase>emptyList());
                }
            });
        }
        // An Intent cannot carry a listener object, so it is handed over through a static field
        // before the activity starts; it may be null.
        ProxyBillingActivity.purchasesListener = client.purchasesUpdatedListener;
        Intent intent = new Intent(activity, ProxyBillingActivity.class);
        intent.putExtra("payInfo", payInfo);
        // The activity is started directly from the calling thread, while the listener notices are
        // posted to the main thread.
        activity.startActivity(intent);
    }

    @Override
    public void onResult(final int code, final String msg) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                if (client.purchasesUpdatedListener != null) {
                    client.purchasesUpdatedListener.onPurchasesUpdated(BillingClientImpl.buildResult(client,
                            code, msg), Collections.<Purchase>emptyList());
                }
            }
        });
    }
}
