package com.google.android.gms.cast.internal;

/**
 * Stand-in for the Cast host's client (play-services-cast internals; no served version has these
 * members): hands out the service that the app's zzav/zzaw/zzax call.
 */
public class zzx {
    private final zzae service = new zzae();

    public zzae zzq() {
        return service;
    }
}
