package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

/**
 * Stand-in for play-services-base's RemoteCall (only this interface is used; the library is kept
 * off the class path): a call that a Play services host makes on its client.
 */
public interface RemoteCall<T, U> {
    void accept(T client, U result) throws RemoteException;
}
