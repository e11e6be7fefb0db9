package com.google.android.gms.cast.internal;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast host's service interface (play-services-cast internals): records which
 * call was made, in order.
 */
public class zzae {
    public final List<String> calls = new ArrayList<>();

    public void zzq() throws RemoteException {
        calls.add("zzq");
    }

    public void zzf() throws RemoteException {
        calls.add("zzf");
    }

    public void zzl() throws RemoteException {
        calls.add("zzl");
    }
}
