package com.google.android.gms.cast;

/**
 * Stand-in for a Cast host constant holder (play-services-cast internals) that the app's
 * zzav/zzaw/zzax read.
 */
public final class zzbp {
    public static int zzf;

    private zzbp() {
    }
}
