/*
 * Turns the service's answer to a purchases query into Purchase objects and reports them to the
 * app's PurchasesResponseListener on the main thread. A success reply is parsed as JSON and
 * reported as OK whatever the parse outcome; a failure reply passes the remote code and message
 * with an empty list.
 */
package app.billing.client;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.ipc.IBillingResultCallback;
import app.billing.ipc.utils.BillingUtils;

public class PurchasesQueryCallback extends IBillingResultCallback.Stub {

    public final BillingClientImpl client;
    public final PurchasesResponseListener listener;

    public PurchasesQueryCallback(BillingClientImpl client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final String data) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchaseList = new ArrayList<>();
                // Only data that BillingUtils.isValid accepts is parsed; otherwise the list stays
                // empty but the result is still OK. The expected form is an object with a
                // "purchases" array, and each element is re-serialized to a string and handed to
                // BillingUtils.parsePurchase.
                if (BillingUtils.isValid(data)) {
                    try {
                        JSONArray jsonArray = new JSONObject(data).getJSONArray("purchases");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String purchase = jsonArray.optJSONObject(i).toString();
                            purchaseList.add(BillingUtils.parsePurchase(purchase));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onQueryPurchasesResponse(BillingClientImpl.buildResult(client, BillingResponseCode.OK, "query purchases success"),
                        purchaseList);
            }
        });
    }

    @Override
    public void onResult(final int code, final String message) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(BillingClientImpl.buildResult(client, code, message),
                        Collections.<Purchase>emptyList());
            }
        });
    }
}
