/*
 * A shared stateless RemoteCall that calls zzq() on the zzae returned by the client's zzq(), then
 * completes the task with true.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;

import com.google.android.gms.cast.internal.zzae;
import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzav implements RemoteCall {
    public static final zzav zza = new zzav();

    private zzav() {
    }

    /**
     * If the remote call throws, the exception leaves before setResult, so this call does not
     * complete the task.
     */
    @Override
    public final void accept(Object client, Object taskCompletionSource) throws RemoteException {
        int ignoredValue = zzbp.zzf;
        ((zzae) ((zzx) client).zzq()).zzq();
        ((TaskCompletionSource) taskCompletionSource).setResult(Boolean.valueOf(true));
    }
}
