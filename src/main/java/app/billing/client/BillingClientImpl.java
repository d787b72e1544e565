/*
 * Holds the one connection to the remote billing service. startConnection binds with an explicit
 * intent, the ServiceConnection stores the resulting IBillingManager and moves connectionState
 * from 1 to 2, and a DeathRecipient resets state and rebinds if the service process dies. The
 * callback classes share this object's main-thread handler and its one BillingResult.Builder, and
 * PurchaseFlowCallback reads purchasesUpdatedListener from here. context must be set before
 * startConnection is called, because the bind goes through it.
 */
package app.billing.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

import app.billing.ipc.IBillingManager;
import app.billing.ipc.utils.BillingUtils;

public class BillingClientImpl {
    public final String TAG = "a";
    /**
     * Set once by getInstance and returned on every later call.
     */
    public static BillingClientImpl instance;
    public IBillingManager billingManager;
    // 0 = disconnected, 1 = connecting, 2 = connected
    public volatile int connectionState;
    public Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PurchasesUpdatedListener purchasesUpdatedListener;
    public BillingClientStateListener stateListener;
    /**
     * Shared by this class and all callback classes; each use sets both response code and debug
     * message before build, so values from an earlier result are always overwritten.
     */
    public final BillingResult.Builder resultBuilder;

    /**
     * When the service process dies, unlinks this recipient, drops the manager, marks the state
     * disconnected and rebinds with a null listener, so a bind failure during that reconnect is
     * not reported to anyone.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (billingManager != null) {
                billingManager.asBinder().unlinkToDeath(this, 0);
            }
            billingManager = null;
            connectionState = 0;
            // try connect
            BillingClientImpl.this.startConnection(null);
        }
    };

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            if (service == null) {
                billingManager = null;
            } else {
                // If the binder lives in this process, queryLocalInterface returns the object
                // itself and calls skip marshalling; otherwise calls go through a Proxy that
                // writes parcels to the remote binder. The descriptor must match the one the
                // service registered.
                IInterface localInterface = service.queryLocalInterface("com.xiaomi.billingclient.IBillingManager");
                billingManager = localInterface instanceof IBillingManager
                        ? (IBillingManager) localInterface
                        : new IBillingManager.Stub.Proxy(service);
            }
            connectionState = 2;
            if (stateListener != null) {
                stateListener.onBillingSetupFinished(resultBuilder
                        .setResponseCode(BillingResponseCode.OK)
                        .setDebugMessage("service bind success")
                        .build());
            }
            try {
                // Registering the death recipient lets binderDied trigger the automatic rebind;
                // linkToDeath throws RemoteException when the binder is already dead, and that
                // case is only logged.
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            billingManager = null;
            connectionState = 0;
            if (stateListener != null) {
                stateListener.onBillingServiceDisconnected();
            }
        }
    };

    public BillingClientImpl() {
        resultBuilder = BillingResult.newBuilder();
    }

    /**
     * Double-checked creation: the outer check skips locking on later calls, and the inner check
     * keeps two racing first callers from creating two instances.
     */
    public static BillingClientImpl getInstance() {
        if (instance == null) {
            synchronized (BillingClientImpl.class) {
                if (instance == null) {
                    instance = new BillingClientImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Static helper used by the callback classes; it does the same as createResult but takes the
     * client explicitly.
     */
    public static BillingResult buildResult(BillingClientImpl client, int code,
                                            String msg) {
        return client.resultBuilder.setResponseCode(code).setDebugMessage(msg).build();
    }

    /**
     * Builds the result reported while the service is not connected.
     */
    public final BillingResult disconnectedResult() {
        return createResult(BillingResponseCode.SERVICE_DISCONNECTED,
                "Service is unavailable, connect to service first");
    }

    public final BillingResult createResult(int code, String msg) {
        return resultBuilder
                .setResponseCode(code)
                .setDebugMessage(msg)
                .build();
    }

    public void setPurchasesUpdatedListener(final PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Returns false when BillingUtils.isManagerUnavailable rejects the current manager (it also
     * receives the shared builder); otherwise true only in state 2, so state 1 while binding reads
     * as not ready.
     */
    public boolean isReady() {
        if (BillingUtils.isManagerUnavailable(billingManager, resultBuilder)) {
            return false;
        }
        return connectionState == 2;
    }

    /**
     * The action and package name restrict the match to one service, and BIND_AUTO_CREATE starts
     * it if needed. A true return only means the bind is pending: the state becomes 1 and success
     * arrives later through serviceConnection, which reports to the stateListener field, while
     * this parameter is used only for the failure report.
     */
    public final void startConnection(BillingClientStateListener stateListener) {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.global.payment.BIND_SERVICE");
        intent.setPackage("com.xiaomi.mipicks");
        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "bindService");
            connectionState = 1;
        } else if (stateListener != null) {
            // SERVICE_UNAVAILABLE is reported when bindService returns false; the state is left unchanged.
            stateListener.onBillingSetupFinished(createResult(
                    BillingResponseCode.SERVICE_UNAVAILABLE,
                    "Billing service unavailable, bindService failure"));
        }

    }
}
