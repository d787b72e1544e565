/*
 * Declares the client side of the remote billing interface and its binder proxy. Each Proxy method
 * writes the interface descriptor and its arguments into a Parcel, sends them with a fixed
 * transaction code through transact, and reads back any exception the service raised. Results
 * arrive later through the IBillingResultCallback binder passed along, not through the reply
 * parcel. Stub holds only the flag constant and Proxy, which BillingClientImpl uses whenever the
 * local interface lookup fails.
 */
package app.billing.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * A Parcel carries no field names, so the order in which each Proxy method writes its arguments
 * must match the order in which the service reads them.
 */
public interface IBillingManager extends IInterface {
    /**
     * Sent as transaction 1 with only the version code; no callback is passed, so the only outcome
     * is a possible exception from the reply.
     */
    void setClientVersion(int versionCode) throws RemoteException;

    void querySkuDetails(
            String type,
            List<String> skus,
            IBillingResultCallback billingResultCallback
    ) throws RemoteException;

    void queryPurchases(String skuType, IBillingResultCallback billingResultCallback) throws RemoteException;

    void launchBillingFlow(
            String type,
            String sku,
            String extInfo,
            IBillingResultCallback billingResultCallback
    ) throws RemoteException;

    void acknowledgePurchase(String token, IBillingResultCallback billingResultCallback) throws RemoteException;

    void consumePurchase(String token, IBillingResultCallback billingResultCallback) throws RemoteException;

    void cancelRequest(String requestId) throws RemoteException;

    abstract class Stub extends Binder implements IBillingManager {
        /**
         * Zero flags make each transact a blocking two-way call, so the reply is filled before
         * transact returns and readException can check it.
         */
        public static final int NO_FLAGS = 0;

        public static class Proxy implements IBillingManager {
            public IBinder remote;

            /**
             * remote is the binder received in onServiceConnected; every call is forwarded to it.
             */
            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void setClientVersion(int versionCode) throws RemoteException {
                // Parcels come from a system pool and must be recycled, which the finally block
                // does even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor token lets the receiving side check with enforceInterface
                    // that the call is meant for this interface.
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeInt(versionCode);
                    remote.transact(1, data, reply, NO_FLAGS);
                    // Re-raises on this thread an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void querySkuDetails(String type, List<String> skus,
                                        IBillingResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(type);
                    // Transaction 2 carries type, then the SKU string list, then the callback
                    // binder, in that order.
                    data.writeStringList(skus);
                    // The callback is cast to the local Stub so its binder is sent; the service
                    // calls back through it, which lands in
                    // IBillingResultCallback.Stub.onTransact. Any other IBillingResultCallback
                    // implementation fails here with ClassCastException.
                    data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                    remote.transact(2, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queryPurchases(String skuType, IBillingResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(skuType);
                    data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                    // Codes do not follow declaration order: queryPurchases uses 5 while
                    // launchBillingFlow uses 3 and acknowledgePurchase 4, so each code must match
                    // the service's numbering, not the position here.
                    remote.transact(5, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void launchBillingFlow(String type, String sku, String extInfo,
                                          IBillingResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(type);
                    data.writeString(sku);
                    // extInfo follows sku; writeString encodes null as null, so a null extra info
                    // reaches the service as null.
                    data.writeString(extInfo);
                    data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                    remote.transact(3, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acknowledgePurchase(String purchaseToken,
                                            IBillingResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(purchaseToken);
                    data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                    // Acknowledge and consume send the same token-plus-callback layout and differ
                    // only in the code, 4 here versus 6 for consume.
                    remote.transact(4, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void consumePurchase(String purchaseToken,
                                        IBillingResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(purchaseToken);
                    data.writeStrongBinder((IBillingResultCallback.Stub) callback);
                    remote.transact(6, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelRequest(String requestId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.billingclient.IBillingManager");
                    data.writeString(requestId);
                    // cancelRequest sends no callback, so its only outcome is the reply's
                    // exception check.
                    remote.transact(7, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // BillingClientImpl uses this binder to unlink its death recipient.
                return remote;
            }
        }
    }
}
