/*
 * A billing front end for the app. Every call goes through the shared BillingClientImpl singleton,
 * so all clients share one connection, one context and one purchases listener; an instance holds
 * only its screen orientation. Calls go in this order: newBuilder stores the context, setListener
 * and build register the listener, and startConnection opens the link. Each later request first
 * checks isReady. If the client is not ready, it answers its listener at once with
 * disconnectedResult and an empty value. If it is ready, it forwards to billingManager with a
 * callback object that answers the listener later.
 */
package com.xiaomi.billingclient.api;

import app.billing.client.AcknowledgeCallback;
import app.billing.client.BillingClientImpl;
import app.billing.client.ConsumeCallback;
import app.billing.client.PurchaseFlowCallback;
import app.billing.client.PurchasesQueryCallback;
import app.billing.client.SkuDetailsCallback;

import app.billing.ipc.utils.BillingUtils;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {

        int BILLING_UNAVAILABLE = 3;

        int DEVELOPER_ERROR = 5;

        int ERROR = 6;

        int FEATURE_NOT_SUPPORTED = -2;

        int ITEM_ALREADY_OWNED = 7;

        int ITEM_NOT_OWNED = 8;

        int ITEM_UNAVAILABLE = 4;

        int NET_NOT_WORK = -4;

        int OK = 0;

        int PAYMENT_SHOW_DIALOG = 10;

        int PAYMENT_UNKNOWN = 9;

        int SERVICE_DISCONNECTED = -1;

        int SERVICE_TIMEOUT = -3;

        int SERVICE_UNAVAILABLE = 2;

        int USER_CANCELED = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationType {

        int LANDSCAPE = 0;

        int PORTRAIT = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {

        String INAPP = "inapp";

        String SUBS = "subs";
    }

    /**
     * The orientation the store's payment screen takes, sent with each launch; -1 leaves it to the store.
     */
    private int screenOrientation = -1;

    public boolean isReady() {
        return BillingClientImpl.getInstance().isReady();
    }

    public static final class Builder {

        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {}

        public BillingClient build() {
            return new BillingClient(this);
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }
    }

    public static Builder newBuilder(Context context) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        (impl.context = context.getApplicationContext()).getPackageName();
        return new Builder();
    }

    public void acknowledgePurchase(final String token, final AcknowledgePurchaseResponseListener listener) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        // When not ready, the listener is answered synchronously, before this method returns.
        if (!impl.isReady()) {
            listener.onAcknowledgePurchaseResponse(impl.disconnectedResult());
        } else {
            try {
                impl.billingManager.acknowledgePurchase(token, new AcknowledgeCallback(impl, listener));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void consumeAsync(final String token, final ConsumeResponseListener listener) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        if (!impl.isReady()) {
            // The token handed back on this path is an empty string, not the token the caller
            // passed in.
            listener.onConsumeResponse(impl.disconnectedResult(), "");
        } else {
            try {
                impl.billingManager.consumePurchase(token, new ConsumeCallback(impl, listener, token));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void endConnection() {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        Object[] required = new Object[] {impl.context, impl.serviceConnection};
        // Both context and serviceConnection must be set and the client ready. Otherwise the call
        // changes nothing.
        if (!BillingUtils.isAnyNull(required) && impl.isReady()) {
            Log.d(impl.TAG, "endConnection");
            impl.context.unbindService(impl.serviceConnection);
            impl.billingManager = null;
            // Resetting to 0 matters because startConnection starts a new attempt for any state
            // other than 1.
            impl.connectionState = 0;
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        BillingResult result;
        if (!impl.isReady()) {
            result = impl.disconnectedResult();
        } else {
            SkuDetails skuDetails = flowParams.getSkuDetails();
            try {
                impl.billingManager.launchBillingFlow(skuDetails.getType(), skuDetails.getSku(),
                        extInfo(flowParams), new PurchaseFlowCallback(impl, activity));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // OK here means only that the launch was passed on. The purchase outcome is not part
            // of this result.
            result = impl.createResult(BillingResponseCode.OK, "launch billing success");
        }
        return result;
    }

    /**
     * The launch's extra information for the store: the account and profile ids, the web hook and the orientation.
     */
    private String extInfo(BillingFlowParams flowParams) {
        // JSONObject.put with a null value drops the key, so null ids or a null hook are left out.
        // For example, with only the orientation set the output is {"screenOrientation":-1}.
        JSONObject extInfo = new JSONObject();
        try {
            extInfo.put("obfuscatedAccountId", flowParams.getObfuscatedAccountId());
            extInfo.put("obfuscatedProfileId", flowParams.getObfuscatedProfileId());
            extInfo.put("webHookUrl", flowParams.getWebHookUrl());
            extInfo.put("screenOrientation", screenOrientation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extInfo.toString();
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        if (!impl.isReady()) {
            // A not-ready client reports an empty list, not null, so listeners can iterate without
            // a null check.
            listener.onQueryPurchasesResponse(impl.disconnectedResult(), Collections.emptyList());
        } else {
            try {
                impl.billingManager.queryPurchases(skuType, new PurchasesQueryCallback(impl, listener));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        if (!impl.isReady()) {
            listener.onSkuDetailsResponse(impl.disconnectedResult(), Collections.emptyList());
        } else {
            Log.d(impl.TAG, "querySkuDetailsAsync");
            try {
                impl.billingManager.querySkuDetails(params.getSkuType(), params.getSkuList(),
                        new SkuDetailsCallback(impl, listener));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setScreenOrientation(@OrientationType int orientation) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        // Before the client is ready the value is ignored and the earlier orientation (default -1)
        // stays.
        if (impl.isReady()) {
            Log.d(impl.TAG, "setScreenOrientation");
            screenOrientation = orientation;
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        BillingClientImpl impl = BillingClientImpl.getInstance();
        // The listener is replaced on every call, even on the paths that answer immediately below.
        impl.stateListener = listener;
        int code;
        String message;
        if (impl.isReady()) {
            code = BillingResponseCode.OK;
            message = "Service connection is valid. No need to reConnect";
        } else {
            // State 1 means a connection attempt is already running
            if (impl.connectionState != 1) {
                impl.startConnection(listener);
                return;
            }
            // -1 is SERVICE_DISCONNECTED. A second call made while the first is still connecting
            // gets this at once, and the first attempt carries on.
            code = -1;
            message = "Client is already in the process of connecting to billing service";
        }
        // Reached only in the ready and already-connecting cases. A fresh attempt reports through
        // impl.startConnection instead.
        listener.onBillingSetupFinished(impl.createResult(code, message));
    }

    /**
     * Registering on the singleton means building another client replaces the listener for every
     * existing client.
     */
    private BillingClient(Builder builder) {
        BillingClientImpl.getInstance()
            .setPurchasesUpdatedListener(builder.purchasesUpdatedListener);
    }
}
