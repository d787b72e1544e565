/*
 * Receives the binder reply to a consume request and gives the app's ConsumeResponseListener a
 * BillingResult plus a token on the main thread. The token captured at construction is echoed back
 * only on success; a failure passes the remote code and message with an empty token.
 */
package app.billing.client;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.ConsumeResponseListener;

import app.billing.ipc.IBillingResultCallback;

public class ConsumeCallback extends IBillingResultCallback.Stub {

    public final BillingClientImpl client;
    public final ConsumeResponseListener listener;
    public final String purchaseToken;

    public ConsumeCallback(BillingClientImpl client, ConsumeResponseListener listener,
                           String purchaseToken) {
        this.client = client;
        this.listener = listener;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void onSuccess(String result) {
        // Posted to the main-looper handler because binder callbacks run on a binder thread; the
        // result string sent by the service is ignored.
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingClientImpl.buildResult(client,
                        BillingResponseCode.OK, "consume purchase success"), purchaseToken);
            }
        });
    }

    @Override
    public void onResult(final int code, final String message) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingClientImpl.buildResult(client, code, message), "");
            }
        });
    }
}
