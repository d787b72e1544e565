/*
 * Static helpers for the Xiaomi billing IPC client. They check that the service is bound and the
 * inputs are present, and they read a purchase from its JSON text. isValidPurchase decides whether
 * the text has a purchase token, and parsePurchase fills a Purchase from the same text with
 * defaults for keys that are missing.
 */
package app.billing.ipc.utils;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.billing.ipc.IBillingManager;

/**
 * Checks and JSON parsing shared by the Xiaomi billing client. A purchase travels as one JSON object whose keys
 * are the fields of Purchase (skus is an array).
 */
public final class BillingUtils {

    public static final String TAG = "XiaomiBilling";

    private BillingUtils() {}

    /**
     * True while no service is bound; the builder then carries the disconnected code.
     */
    public static boolean isManagerUnavailable(IBillingManager manager, BillingResult.Builder builder) {
        // When a manager is present, the method returns without touching the builder.
        if (manager != null) return false;
        builder.setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Service is unavailable, connect to service first");
        return true;
    }

    public static boolean isValid(String data) {
        return !TextUtils.isEmpty(data);
    }

    /**
     * An empty array gives false.
     */
    public static boolean isAnyNull(Object[] values) {
        for (Object value : values) {
            if (value == null) return true;
        }
        return false;
    }

    /**
     * Text counts as valid only if it is a JSON object with a non-empty purchaseToken; malformed
     * text is logged and rejected, not thrown.
     */
    public static boolean isValidPurchase(String json) {
        if (!isValid(json)) return false;
        try {
            return !TextUtils.isEmpty(new JSONObject(json).optString("purchaseToken"));
        } catch (JSONException e) {
            Log.d(TAG, "purchase parse fail: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns an empty purchase for data that is not a JSON object.
     */
    public static Purchase parsePurchase(String json) {
        Purchase purchase = new Purchase();
        try {
            JSONObject object = new JSONObject(json);
            purchase.setAcknowledged(object.optBoolean("acknowledged"));
            // Using optString with a null fallback leaves a missing key as null instead of an
            // empty string.
            purchase.setObfuscatedAccountId(object.optString("obfuscatedAccountId", null));
            purchase.setObfuscatedProfileId(object.optString("obfuscatedProfileId", null));
            purchase.setOrderId(object.optString("orderId", null));
            purchase.setPackageName(object.optString("packageName", null));
            // A missing purchaseState reads as 0, while a missing quantity reads as 1.
            purchase.setPurchaseState(object.optInt("purchaseState"));
            purchase.setPurchaseTime(object.optString("purchaseTime", null));
            purchase.setPurchaseToken(object.optString("purchaseToken", null));
            purchase.setQuantity(object.optInt("quantity", 1));
            purchase.setSignature(object.optString("signature", null));
            List<String> skus = new ArrayList<>();
            JSONArray array = object.optJSONArray("skus");
            if (array != null) {
                // Each array element is stored as its string form, so non-string entries are
                // converted rather than skipped.
                for (int i = 0; i < array.length(); i++) skus.add(array.optString(i));
            }
            purchase.setSkus(skus);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the opt reads do not, so on
            // failure the purchase is returned with none of its setters called.
            Log.d(TAG, "purchase parse fail: " + e.getMessage());
        }
        return purchase;
    }
}
