package com.xiaomi.billingclient.api;

/**
 * Hears the outcome of acknowledging a purchase.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult result);
}
