// Stand-in for Samsung IAP's com.samsung.android.sdk.iap.lib.helper.IapHelper (Samsung IAP is not on Maven Central).
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Galaxy Store's side: pays only when a test set willPay, otherwise the user cancels. Answers arrive on the
 * main thread. Paid items stay owned until consumed.
 */
public class IapHelper {

    public static final int IAP_ERROR_NONE = 0;

    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    /**
     * Set by tests: the next payments succeed.
     */
    public static boolean willPay = false;

    /**
     * Items bought and not consumed yet.
     */
    public static final List<OwnedProductVo> owned = new ArrayList<>();

    private static IapHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapHelper() {}

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) instance = new IapHelper();
        return instance;
    }

    /**
     * No payment screen opens in this stub: the answer is posted to the main thread and depends on
     * willPay alone, while Samsung IAP shows its own purchase screen.
     */
    public boolean startPayment(final String itemId, final String passThroughParam, final OnPaymentListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!willPay) {
                    listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null);
                    return;
                }
                String purchaseId = "samsung-" + System.nanoTime();
                synchronized (owned) {
                    owned.add(new OwnedProductVo(itemId, purchaseId, true));
                }
                listener.onPayment(new ErrorVo(IAP_ERROR_NONE, ""), new PurchaseVo(itemId, purchaseId, passThroughParam));
            }
        });
        return true;
    }

    /**
     * The productType argument is ignored, so every unconsumed item is listed, while Samsung IAP
     * filters the owned list by the given product type.
     */
    public boolean getOwnedList(String productType, final OnGetOwnedListListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<OwnedProductVo> list;
                synchronized (owned) {
                    list = new ArrayList<>(owned);
                }
                listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), list);
            }
        });
        return true;
    }

    /**
     * purchaseIds: comma-separated.
     */
    public boolean consumePurchasedItems(final String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ConsumeVo> result = new ArrayList<>();
                for (String purchaseId : purchaseIds.split(",")) {
                    synchronized (owned) {
                        for (int i = owned.size() - 1; i >= 0; i--) {
                            if (owned.get(i).getPurchaseId().equals(purchaseId)) owned.remove(i);
                        }
                    }
                    result.add(new ConsumeVo(purchaseId, 0));
                }
                listener.onConsumePurchasedItems(new ErrorVo(IAP_ERROR_NONE, ""), result);
            }
        });
        return true;
    }
}
