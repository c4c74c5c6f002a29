/*
 * Binder interface that delivers a result with a test id, prize token and further callback.
 */
package com.cyveria.game;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback2 extends IInterface
{
   public void onResult( long testId, String prizeToken, ResultCallback callback )
      throws RemoteException;
}
