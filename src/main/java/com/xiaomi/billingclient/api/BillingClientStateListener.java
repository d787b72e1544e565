package com.xiaomi.billingclient.api;

/**
 * Hears whether the connection to the store's billing service is up.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
