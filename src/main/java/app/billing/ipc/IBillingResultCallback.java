/*
 * Defines the callback the billing service calls into and the local Stub that receives those
 * calls. Each callback class in the client package extends Stub and is sent to the service as a
 * binder by the IBillingManager proxy. Its onSuccess or onResult is then invoked from onTransact
 * on a binder thread.
 */
package app.billing.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBillingResultCallback extends IInterface {
    /**
     * Called when the request succeeded.
     */
    public void onSuccess(String result);

    /**
     * Called when the request failed.
     */
    public void onResult(int code, String message);

    public abstract static class Stub extends Binder implements IBillingResultCallback {

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, "com.xiaomi.billingclient.IBillingResultCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Code 1 is onSuccess(String), code 2 is onResult(int, String); INTERFACE_TRANSACTION is the
            // standard binder interface-descriptor query.
            if (code != 1) {
                if (code != 2) {
                    if (code != INTERFACE_TRANSACTION) {
                        // Other codes go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        reply.writeString("com.xiaomi.billingclient.IBillingResultCallback");
                        return true;
                    }
                } else {
                    // enforceInterface checks the caller's descriptor token before any argument is
                    // read; the int and then the string are read in the order the sender wrote
                    // them.
                    data.enforceInterface("com.xiaomi.billingclient.IBillingResultCallback");
                    onResult(data.readInt(), data.readString());
                }
            } else {
                data.enforceInterface("com.xiaomi.billingclient.IBillingResultCallback");
                onSuccess(data.readString());
            }
            // Reached for codes 1 and 2 after the handler runs, telling the caller's readException
            // that no error occurred.
            reply.writeNoException();
            return true;
        }
    }
}
