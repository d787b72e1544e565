// Stand-in for Huawei IAP's com.huawei.hms.iap.IapClient.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Huawei's IAP side: the payment screen pays only when a test set willPay, otherwise the user cancels.
 */
public class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    /**
     * Set by tests: the next payment screens end paid.
     */
    public static boolean willPay = false;

    private static PurchaseIntentReq lastRequest;

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        lastRequest = request;
        return Task.success(new PurchaseIntentResult());
    }

    /**
     * The data intent is ignored here: the result comes only from willPay and the last
     * createPurchaseIntent request, while Huawei IAP reads it from the intent the payment screen
     * returns.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseIntentReq request = lastRequest;
        if (!willPay || request == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, "Order has been canceled!");
        }
        JSONObject purchase = new JSONObject();
        try {
            long time = System.currentTimeMillis();
            purchase.put("orderId", "huawei-order-" + time);
            purchase.put("productId", request.getProductId());
            purchase.put("purchaseToken", "huawei-token-" + time);
            purchase.put("developerPayload", request.getDeveloperPayload());
            purchase.put("purchaseTime", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, purchase.toString(), "success");
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        return Task.success(new ConsumeOwnedPurchaseResult());
    }
}
