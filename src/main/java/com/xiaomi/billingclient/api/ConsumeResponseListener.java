package com.xiaomi.billingclient.api;

/**
 * Hears the outcome of consuming a purchase and its token.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult result, String purchaseToken);
}
