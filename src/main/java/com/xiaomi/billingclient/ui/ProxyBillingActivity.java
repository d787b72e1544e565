package com.xiaomi.billingclient.ui;

import app.billing.ipc.utils.BillingUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class ProxyBillingActivity extends Activity {

    public static PurchasesUpdatedListener purchasesListener;

    public final String logTag;

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i == 100 && i2 == 200 && intent != null) {
            String stringExtra = intent.getStringExtra("backFlag");
            Log.d(logTag, "flag = " + stringExtra);
            BillingResult.Builder newBuilder = BillingResult.newBuilder();
            ArrayList<Purchase> arrayList = new ArrayList<>();
            if (TextUtils.equals(stringExtra, "cancel")) {
                newBuilder.setDebugMessage("User pressed back or canceled a dialog");
                newBuilder.setResponseCode(1);
            } else if (TextUtils.equals(stringExtra, "payment")) {
                if (!BillingUtils.isAnyNull(new String[]{intent.getStringExtra("purchase")})) {
                    newBuilder.setDebugMessage("Payment success");
                    newBuilder.setResponseCode(0);
                    String stringExtra2 = intent.getStringExtra("purchase");
                    if (BillingUtils.isValidPurchase(stringExtra2)) {
                        arrayList.add(BillingUtils.parsePurchase(stringExtra2));
                    }
                } else {
                    newBuilder.setDebugMessage("Payment unknown");
                    newBuilder.setResponseCode(9);
                }
            }
            PurchasesUpdatedListener purchasesUpdatedListener = purchasesListener;
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(newBuilder.build(), arrayList);
            }
        }
        SystemClock.sleep(100);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(logTag, "onCreate");
        Window window = getWindow();
        window.clearFlags(67108864);
        window.getDecorView().setSystemUiVisibility(1280);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                Intent intent2 = new Intent("com.xiaomi.global.payment.PAYMENT");
                List<ResolveInfo> queryIntentActivities = getPackageManager()
                    .queryIntentActivities(intent2, 65536);
                if (queryIntentActivities == null || queryIntentActivities.size() <= 0) {
                    Log.d(logTag, "use reserve");
                    intent2 = new Intent("android.intent.action.PAYMENT");
                }
                intent2.putExtra("flag", "developer");
                intent2.putExtra("payInfo", intent.getStringExtra("payInfo"));
                startActivityForResult(intent2, 100);
            } catch (Exception e) {
                Log.d(logTag, "start launch fail = " + e.getMessage());
            }
        }
    }

    public ProxyBillingActivity() {
        logTag = "ProxyBillingActivity";
    }
}
