// Stands in for the store's licensing service (ILicensingService in com.android.vending); it always answers NOT_LICENSED.
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Shadows;

/**
 * A plain Binder with the service's wire format. Transaction 1 (one-way) carries a long nonce, the
 * package name and the listener binder; the answer is the listener's transaction 1 (one-way) with
 * the code NOT_LICENSED (1) and null signed data and signature. There is no other answer.
 */
public class LicensingServiceStandIn extends Binder {
    public static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    public static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final int NOT_LICENSED = 1;

    private volatile int requests;

    /** Requests answered so far. */
    public int getRequests() {
        return requests;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(SERVICE);
            // The nonce and package name are read and dropped; the store signs its answer over
            // data holding them, while this stub sends no signed data or signature.
            data.readLong();
            data.readString();
            IBinder listener = data.readStrongBinder();
            requests++;
            Parcel answer = Parcel.obtain();
            try {
                answer.writeInterfaceToken(LISTENER);
                answer.writeInt(NOT_LICENSED);
                answer.writeString(null);
                answer.writeString(null);
                listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
            } finally {
                answer.recycle();
            }
            return true;
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(SERVICE);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Hands a new stand-in to the app's bind, as the host would: Robolectric then connects any
     * bindService with the Intent GameHost builds (the service name as the action, the store's
     * package) to it. Call it before the game's first frame, which starts the check; without it,
     * Robolectric connects the bind with no binder and the check ends by its 10-s timeout.
     */
    public static LicensingServiceStandIn install(Application application) {
        LicensingServiceStandIn service = new LicensingServiceStandIn();
        Intent intent = new Intent(SERVICE).setPackage(STORE_PACKAGE);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(STORE_PACKAGE, LicensingServiceStandIn.class.getName()), service);
        return service;
    }
}
