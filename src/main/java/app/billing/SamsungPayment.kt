/*
 * Handles Samsung in-app purchases for Pay. payBySamsung starts a payment whose callback requests
 * a consume of the bought item and completes the purchase. getOwnedListSamsung lists every owned
 * item and consumes the consumable ones in one request. Both go through Pay's samsungBillingClient
 * with safe calls, so nothing happens when it is null. Consume results only produce log lines.
 */
package app.billing

import android.util.Log
import app.error.PayError
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction

fun Pay.payBySamsung(sku: String, payload: String) {
    samsungBillingClient?.startPayment(sku, payload) { errorVo, purchaseVo ->
        onSamsungPaymentResult(this, errorVo, purchaseVo)
    }
}

fun Pay.getOwnedListSamsung() {
    samsungBillingClient?.getOwnedList("all") { errorVo, ownedList ->
        onGetOwnedProductsResult(this, errorVo, ownedList)
    }
}

fun onSamsungPaymentResult(pay: Pay, errorVo: ErrorVo?, purchaseVo: PurchaseVo?) {
    Log.d("Pay", "onPayment is invoked")
    // A null error object ends the handler silently; success is signalled by an error code of
    // IAP_ERROR_NONE, not by a null error.
    if (errorVo == null) {
        return
    }
    if (errorVo.errorCode == IapHelper.IAP_ERROR_NONE) {
        if (purchaseVo == null) {
            return
        }
        if (purchaseVo.passThroughParam != null) {
            Log.d("Pay", "passThroughParam is " + purchaseVo.passThroughParam)
        }
        Log.d("Pay", "Request to consume an item: " + purchaseVo.itemId + ", " + purchaseVo.purchaseId)
        // The consume request is sent without waiting for its result, so completePurchase below
        // runs even if consuming later fails.
        consumePurchasedItems(pay, purchaseVo.purchaseId)
        Log.i(
            "Pay",
            "Samsung payment succeed " + purchaseVo.purchaseId
        )
        pay.completePurchase(
            purchaseVo.itemId,
            Transaction().mapTransaction(purchaseVo)
        )
    } else {
        Log.e(
            "Pay",
            "onPayment > ErrorCode [" + errorVo.errorCode + ']'
        )
        Log.e(
            "Pay",
            "onPayment > ErrorString [" + (errorVo.errorString ?: "") + ']'
        )
        // Any other code is passed unchanged to onErrorProcess together with the Samsung error
        // string.
        pay.onErrorProcess(
            errorVo.errorCode, PayError(
                errorVo.errorString
            )
        )
    }
}

fun consumePurchasedItems(pay: Pay, purchaseId: String) {
    // The callback passes 0 as requestId, so onConsumeResult counts a status code of 0 as success.
    pay.samsungBillingClient?.consumePurchasedItems(purchaseId) { errorVo, consumeList ->
        onConsumeResult(0, errorVo, consumeList)
    }
}

/**
 * Only consumes owned items; none of them are passed to completePurchase here.
 */
fun onGetOwnedProductsResult(pay: Pay, errorVo: ErrorVo?, ownedList: ArrayList<OwnedProductVo>?) {
    var purchaseIdList = ""
    Log.d("Pay", "onGetOwnedProducts is invoked")
    if (errorVo != null && errorVo.errorCode == IapHelper.IAP_ERROR_NONE) {
        if (ownedList == null) {
            Log.d("Pay", "onGetOwnedProducts return no items")
            return
        }
        for (obj in ownedList) {
            if (obj.isConsumable) {
                Log.d("Pay", "Request to consume an item: " + obj.itemId + ", " + obj.purchaseId)
                // Builds a comma-separated id list, so owned consumables with ids a and b give
                // "a,b", sent as one consume request.
                if (purchaseIdList.isNotEmpty()) {
                    purchaseIdList += ","
                }
                purchaseIdList += obj.purchaseId
            } else {
                // Only an item id of exactly non-consumable produces a log line; ARS, ARS2 and any
                // other id are passed over.
                when (obj.itemId) {
                    "non-consumable" -> Log.d(
                        "Pay",
                        "Non-consumable item: " + obj.itemId + ", " + obj.purchaseId
                    )

                    "ARS", "ARS2" -> Unit
                }
            }
        }
        if (purchaseIdList.isNotEmpty()) {
            consumePurchasedItems(pay, purchaseIdList)
        }
        return
    }
    // Reached when the error object is null or carries a code other than IAP_ERROR_NONE; a null
    // error object prints null as the code.
    Log.e("Pay", "onGetOwnedProducts > ErrorCode [" + errorVo?.errorCode + ']')
    Log.e(
        "Pay",
        "onGetOwnedProducts > ErrorString [" + (errorVo?.errorString ?: purchaseIdList) + ']'
    )
}

fun onConsumeResult(requestId: Int, errorVo: ErrorVo?, consumeList: ArrayList<ConsumeVo>?) {
    Log.d("Pay", "onConsumePurchasedItems is invoked")
    if (errorVo == null) {
        return
    }
    if (errorVo.errorCode == IapHelper.IAP_ERROR_NONE) {
        if (consumeList == null) {
            return
        }
        for (obj in consumeList) {
            // Entries whose status code differs from requestId are only logged as errors, and no
            // retry is made.
            if (obj.statusCode == requestId) {
                Log.d("Pay", "onConsumePurchasedItems")
            } else {
                Log.e("Pay", "onConsumePurchasedItems non success with code : " + obj.statusCode)
            }
        }
        return
    }
    Log.e("Pay", "onConsumePurchasedItems > ErrorCode [" + errorVo.errorCode + ']')
    Log.e(
        "Pay",
        "onConsumePurchasedItems > ErrorString [" + (errorVo.errorString ?: "") + ']'
    )
}
