/*
 * Converts the service's answer to a SKU details query into SkuDetails objects for the app's
 * SkuDetailsResponseListener, delivered on the main thread. A success reply is JSON with a "skus"
 * array; each element's fields are copied by key into a new SkuDetails, and the result is reported
 * as OK whatever the parse outcome. A failure reply passes the remote code and message with an
 * empty list.
 */
package app.billing.client;

import android.util.Log;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.ipc.IBillingResultCallback;
import app.billing.ipc.utils.BillingUtils;

public class SkuDetailsCallback extends IBillingResultCallback.Stub {

    public final BillingClientImpl client;
    public final SkuDetailsResponseListener listener;

    public SkuDetailsCallback(BillingClientImpl client, SkuDetailsResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final String data) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> skuDetailsArrayList;
                // Data rejected by BillingUtils.isValid gives an immutable empty list; accepted
                // data gets a mutable list that the loop fills.
                if (!BillingUtils.isValid(data)) {
                    skuDetailsArrayList = Collections.emptyList();
                } else {
                    skuDetailsArrayList = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONObject(data).getJSONArray("skus");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws for an element that is not an object, which
                            // ends the loop through the catch below while keeping the entries
                            // already added.
                            JSONObject object = jsonArray.getJSONObject(i);
                            SkuDetails skuDetails = new SkuDetails();
                            // optString returns an empty string for a missing key, so absent
                            // fields do not stop the parse; the micros amounts are kept as strings
                            // as well.
                            skuDetails.setTitle(object.optString("title"));
                            skuDetails.setSku(object.optString("sku"));
                            skuDetails.setPrice(object.optString("price"));
                            skuDetails.setType(object.optString("type"));
                            skuDetails.setIconUrl(object.optString("iconUrl"));
                            skuDetails.setDescription(object.optString("description"));
                            skuDetails.setPriceRegion(object.optString("priceRegion"));
                            skuDetails.setOriginalPrice(object.optString("originalPrice"));
                            skuDetails.setOriginalPriceAmountMicros(object.optString("originalPriceAmountMicros"));
                            skuDetails.setPriceAmountMicros(object.optString("priceAmountMicros"));
                            skuDetails.setPriceCurrencyCode(object.optString("priceCurrencyCode"));
                            skuDetailsArrayList.add(skuDetails);
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged; for example, if the third element is
                        // malformed, the first two SkuDetails are still delivered with code OK.
                        Log.d(BillingUtils.TAG, "json parse fail \uff1a " + e.getMessage());
                    }
                }
                listener.onSkuDetailsResponse(BillingClientImpl.buildResult(client, BillingResponseCode.OK, "query sku success"), skuDetailsArrayList);
            }
        });
    }

    @Override
    public void onResult(final int code, final String message) {
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingClientImpl.buildResult(client, code, message), Collections.<SkuDetails>emptyList());
            }
        });
    }
}
