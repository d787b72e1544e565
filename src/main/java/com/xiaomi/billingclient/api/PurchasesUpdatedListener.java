package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Hears the purchases a payment flow made.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
