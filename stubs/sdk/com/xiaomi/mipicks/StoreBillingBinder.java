// Stand-in for the Xiaomi store app's (com.xiaomi.mipicks) billing service: the remote end of IBillingManager.
package com.xiaomi.mipicks;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the seven IBillingManager transactions through each call's IBillingResultCallback. Every product asked
 * for exists. The payment screen's answer (paymentResult) is paid only when a test set willPay, otherwise the
 * user cancelled; a paid purchase stays owned until consumed.
 */
public class StoreBillingBinder extends Binder {

    private static final String DESCRIPTOR = "com.xiaomi.billingclient.IBillingManager";

    private static final String CALLBACK = "com.xiaomi.billingclient.IBillingResultCallback";

    /**
     * The result code the payment screen ends with; the purchase travels in the "purchase" extra.
     */
    public static final int RESULT_PAYMENT = 200;

    /**
     * Set by tests: the next payment screens end paid.
     */
    public static boolean willPay = false;

    /**
     * Purchases (as JSON) paid and not consumed yet.
     */
    public static final List<String> owned = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code < 1 || code > 7) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: // setClientVersion(int)
                data.readInt();
                break;
            case 2: { // querySkuDetails(type, skus, callback)
                // Every sku asked for comes back as a product of the asked type, titled with its
                // own id and priced at a fixed 0.99 USD (990000 micros), where a real store
                // answers with each product's configured title and price.
                String type = data.readString();
                List<String> skus = data.createStringArrayList();
                onSuccess(data.readStrongBinder(), skuDetails(type, skus));
                break;
            }
            case 3: { // launchBillingFlow(type, sku, extInfo, callback)
                String type = data.readString();
                String sku = data.readString();
                String extInfo = data.readString();
                onSuccess(data.readStrongBinder(), payInfo(type, sku, extInfo));
                break;
            }
            // Acknowledging only echoes the token: owned is left as it is and no purchase JSON
            // here carries an acknowledged flag, while a real store records the acknowledgement.
            case 4: { // acknowledgePurchase(token, callback)
                String token = data.readString();
                onSuccess(data.readStrongBinder(), token);
                break;
            }
            case 5: { // queryPurchases(skuType, callback)
                data.readString();
                onSuccess(data.readStrongBinder(), ownedPurchases());
                break;
            }
            case 6: { // consumePurchase(token, callback)
                String token = data.readString();
                consume(token);
                onSuccess(data.readStrongBinder(), token);
                break;
            }
            default: // 7: cancelRequest(requestId)
                data.readString();
                break;
        }
        reply.writeNoException();
        return true;
    }

    /**
     * What the store's payment screen returns to ProxyBillingActivity for the payInfo it was started with.
     */
    public static Intent paymentResult(String payInfo) {
        Intent result = new Intent();
        if (!willPay) return result.putExtra("backFlag", "cancel");
        try {
            JSONObject info = new JSONObject(payInfo);
            JSONObject extInfo = new JSONObject(info.optString("extInfo", "{}"));
            long time = System.currentTimeMillis();
            JSONObject purchase = new JSONObject()
                    .put("orderId", "xiaomi-order-" + time)
                    .put("purchaseToken", "xiaomi-token-" + time)
                    .put("purchaseState", 1)
                    .put("purchaseTime", String.valueOf(time))
                    .put("quantity", 1)
                    .put("skus", new JSONArray().put(info.optString("sku")))
                    .put("obfuscatedAccountId", extInfo.optString("obfuscatedAccountId"))
                    .put("obfuscatedProfileId", extInfo.optString("obfuscatedProfileId"));
            synchronized (owned) {
                owned.add(purchase.toString());
            }
            return result.putExtra("backFlag", "payment").putExtra("purchase", purchase.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String skuDetails(String type, List<String> skus) {
        JSONArray array = new JSONArray();
        try {
            for (String sku : skus) {
                array.put(new JSONObject()
                        .put("sku", sku)
                        .put("type", type)
                        .put("title", sku)
                        .put("price", "0.99 USD")
                        .put("priceAmountMicros", "990000")
                        .put("priceCurrencyCode", "USD"));
            }
            return new JSONObject().put("skus", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String payInfo(String type, String sku, String extInfo) {
        try {
            return new JSONObject().put("type", type).put("sku", sku).put("extInfo", extInfo).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ownedPurchases() {
        JSONArray array = new JSONArray();
        try {
            synchronized (owned) {
                for (String purchase : owned) array.put(new JSONObject(purchase));
            }
            return new JSONObject().put("purchases", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void consume(String token) {
        synchronized (owned) {
            for (int i = owned.size() - 1; i >= 0; i--) {
                try {
                    if (new JSONObject(owned.get(i)).optString("purchaseToken").equals(token)) owned.remove(i);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Calls the client's IBillingResultCallback.onSuccess(data) (transaction 1).
     */
    private static void onSuccess(IBinder callback, String result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK);
            data.writeString(result);
            callback.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
