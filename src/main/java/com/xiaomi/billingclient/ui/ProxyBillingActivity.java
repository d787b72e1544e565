/*
 * A relay activity that opens the store's payment screen for a result. It turns the reply into a
 * BillingResult and a purchase list for the static purchasesListener, then finishes itself.
 * onCreate chooses the payment action and forwards the payInfo extra from its own launching
 * intent. onActivityResult acts only on request code 100 with result code 200.
 */
package com.xiaomi.billingclient.ui;

import app.billing.ipc.utils.BillingUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class ProxyBillingActivity extends Activity {

    /**
     * Static, so every instance reports to the same listener. If it is null, the result is built
     * and then dropped.
     */
    public static PurchasesUpdatedListener purchasesListener;

    public final String logTag;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other request or result code, or a null intent, sends nothing to the listener, yet
        // the activity still finishes below.
        if (requestCode == 100 && resultCode == 200 && intent != null) {
            String backFlag = intent.getStringExtra("backFlag");
            Log.d(logTag, "flag = " + backFlag);
            BillingResult.Builder resultBuilder = BillingResult.newBuilder();
            ArrayList<Purchase> purchases = new ArrayList<>();
            // A backFlag other than "cancel" or "payment" leaves the builder with no code or
            // message set, and the listener is still called.
            if (TextUtils.equals(backFlag, "cancel")) {
                resultBuilder.setDebugMessage("User pressed back or canceled a dialog");
                resultBuilder.setResponseCode(BillingResponseCode.USER_CANCELED);
            } else if (TextUtils.equals(backFlag, "payment")) {
                if (!BillingUtils.isAnyNull(new String[]{intent.getStringExtra("purchase")})) {
                    resultBuilder.setDebugMessage("Payment success");
                    resultBuilder.setResponseCode(BillingResponseCode.OK);
                    String purchaseJson = intent.getStringExtra("purchase");
                    // An invalid purchase string still gives OK, but with an empty list: a success
                    // that carries no Purchase.
                    if (BillingUtils.isValidPurchase(purchaseJson)) {
                        purchases.add(BillingUtils.parsePurchase(purchaseJson));
                    }
                } else {
                    resultBuilder.setDebugMessage("Payment unknown");
                    resultBuilder.setResponseCode(BillingResponseCode.PAYMENT_UNKNOWN);
                }
            }
            // The static is read once into a local variable, so the null check and the call use
            // the same listener.
            PurchasesUpdatedListener purchasesUpdatedListener = purchasesListener;
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(resultBuilder.build(), purchases);
            }
        }
        // Runs on every path, pausing the calling thread for 100 ms before the activity closes.
        SystemClock.sleep(100);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        Window window = getWindow();
        // These flags let the content draw under a transparent status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Intent paymentIntent = new Intent("com.xiaomi.global.payment.PAYMENT");
                List<ResolveInfo> paymentActivities = getPackageManager()
                    .queryIntentActivities(paymentIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // If no activity answers the first action, the generic payment action is used
                // instead.
                if (paymentActivities == null || paymentActivities.size() <= 0) {
                    Log.d(logTag, "use reserve");
                    paymentIntent = new Intent("android.intent.action.PAYMENT");
                }
                paymentIntent.putExtra("flag", "developer");
                paymentIntent.putExtra("payInfo", intent.getStringExtra("payInfo"));
                // Request code 100 is the value onActivityResult checks for.
                startActivityForResult(paymentIntent, 100);
            } catch (Exception e) {
                // A launch failure is only logged. No result reaches purchasesListener, and the
                // activity stays open.
                Log.d(logTag, "start launch fail = " + e.getMessage());
            }
        }
    }

    public ProxyBillingActivity() {
        logTag = "ProxyBillingActivity";
    }
}
