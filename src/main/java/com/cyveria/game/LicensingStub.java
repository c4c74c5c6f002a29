/*
 * Receiving side of a Binder interface registered under the licensing-service descriptor.
 * asInterface returns the local object when the binder lives in this process and otherwise wraps
 * the binder in LicenseServiceProxy. onTransact unpacks call code 1 into onResult, which
 * subclasses implement.
 */
package com.cyveria.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicensingStub extends Binder implements ResultCallback2 {
    public static ResultCallback2 asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.android.vending.licensing.ILicensingService");
        if (iin != null && (iin instanceof ResultCallback2)) {
            return (ResultCallback2) iin;
        }
        return new LicenseServiceProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Rejects calls whose data does not carry the same descriptor. Arguments are then
                // read in the order they were written: long, string, binder.
                data.enforceInterface("com.android.vending.licensing.ILicensingService");
                long _arg0 = data.readLong();
                String _arg1 = data.readString();
                onResult(_arg0, _arg1, LicenseResultStub.asInterface(data.readStrongBinder()));
                return true;
            // Descriptor query: writes the descriptor to reply and reads nothing from data.
            case 1598968902:
                reply.writeString("com.android.vending.licensing.ILicensingService");
                return true;
            default:
                // Any other code falls back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
