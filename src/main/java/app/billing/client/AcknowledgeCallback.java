/*
 * Receives the binder reply to an acknowledge-purchase request and forwards it to the app's
 * AcknowledgePurchaseResponseListener on the main thread. Both branches build the result with
 * BillingClientImpl.buildResult, so success becomes code OK with a fixed message and failure
 * passes the remote code and message through unchanged.
 */
package app.billing.client;

import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;

import app.billing.ipc.IBillingResultCallback;

public class AcknowledgeCallback extends IBillingResultCallback.Stub {

    public final BillingClientImpl client;
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeCallback(BillingClientImpl client,
                               AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        // Binder callbacks arrive on a binder thread, so the listener call is posted to the
        // client's main-looper handler.
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(BillingClientImpl.buildResult(client,
                        BillingResponseCode.OK, "acknowledge purchase success"));
            }
        });
    }

    @Override
    public void onResult(final int code, final String message) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(BillingClientImpl.buildResult(client, code, message));
            }
        });
    }
}
