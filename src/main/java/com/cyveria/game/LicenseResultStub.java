/*
 * Receiving side of the licensing result Binder interface: subclasses implement onResult, and
 * onTransact unpacks incoming parcels into calls to it. asInterface turns an IBinder into a
 * ResultCallback. It reuses the local object when the binder lives in this process and wraps a
 * remote one in LicenseResultProxy otherwise.
 */
package com.cyveria.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicenseResultStub extends Binder
                                        implements ResultCallback {

	public LicenseResultStub() {
		// Registers this object under the descriptor, so queryLocalInterface on it returns itself.
		attachInterface(this, "com.android.vending.licensing.ILicenseResultListener");
	}

	public static ResultCallback asInterface(IBinder obj) {
		ResultCallback result;
		if (obj == null) {
			result = null;
			}
		else {
			IInterface iface = obj.queryLocalInterface("com.android.vending.licensing.ILicenseResultListener");
			boolean match = (iface != null) && (iface instanceof ResultCallback);
			result = match ? (ResultCallback) iface : new LicenseResultProxy(obj);
			}
		return result;
		}

	@Override
    public IBinder asBinder() {
		return this;
	}

	@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean handled = true;
		switch (code) {
			case 1:
				{
				// enforceInterface rejects parcels written for another descriptor; the int and the
				// two strings are then read in the order the sender wrote them.
				data.enforceInterface("com.android.vending.licensing.ILicenseResultListener");
				this.onResult(data.readInt(), data.readString(), data.readString());
				break;
				}
			// This value is IBinder.INTERFACE_TRANSACTION, a request that is answered with the
			// descriptor string.
			case 1598968902:
				reply.writeString("com.android.vending.licensing.ILicenseResultListener");
				break;
			default:
				// Other codes go to Binder's default handling, and its result is returned.
				handled = super.onTransact(code, data, reply, flags);
			}

		return handled;
		}
	}
