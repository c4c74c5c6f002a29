/*
 * Sends one licence result across a binder by writing a parcel in the listener's transaction
 * format. It makes no local call, so the receiving process handles the result.
 */
package com.cyveria.game;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends a licence reply to a listener in another process; the mirror of LicenseServiceProxy.
 */
class LicenseResultProxy implements ResultCallback {

	private IBinder remote;

	LicenseResultProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void onResult(int resultCode, String signedData, String signature) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			// The receiving stub checks this interface descriptor before it reads the three fields
			// that follow.
			_data.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
			_data.writeInt(resultCode);
			_data.writeString(signedData);
			_data.writeString(signature);
			// Transaction code 1 with FLAG_ONEWAY and a null reply parcel, so the call does not
			// wait for the other process.
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			// Recycled in finally, so the parcel goes back to the pool even when transact throws
			// RemoteException.
			_data.recycle();
		}
	}
}
