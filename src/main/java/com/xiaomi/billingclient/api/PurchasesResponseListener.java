package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Hears the purchases the store still holds for the user.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
