/*
 * Binder interface with one callback that takes a result code and two strings.
 */
package com.cyveria.game;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onResult(int resultCode, String extra, String price) throws RemoteException;
}
