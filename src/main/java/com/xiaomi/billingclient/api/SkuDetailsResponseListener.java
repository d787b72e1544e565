package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Hears the products a query found.
 */
public interface SkuDetailsResponseListener {

    /**
     * The result reports how the query went; the list holds the products it found.
     */
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
