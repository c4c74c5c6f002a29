/*
 * A client-side binder proxy. onResult writes an interface token, the long, the string and the
 * callback's binder, or null, into a parcel and sends it as transaction 1 to the wrapped binder.
 * Because the call is one-way, no reply parcel is used and the call does not wait for the other
 * side.
 */
package com.cyveria.game;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LicenseServiceProxy implements ResultCallback2 {

	private IBinder remote;

    LicenseServiceProxy(IBinder remote) {
        this.remote = remote;
    }

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void onResult(long data1, String data2, ResultCallback callback) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
        	_data.writeInterfaceToken("com.android.vending.licensing.ILicensingService");
        	_data.writeLong(data1);
        	_data.writeString(data2);
        	_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
    		remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        }
        finally {
        	// Runs in finally, so the parcel returns to the pool even when transact throws
        	// RemoteException.
        	_data.recycle();
        }

	}

}
