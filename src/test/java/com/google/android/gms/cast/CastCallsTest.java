/*
 * Checks that zzav.zza, zzaw.zza and zzax.zza, each given the same zzx client and a task source,
 * record zzq, zzf and zzl on that client in that order, and that the first call completes its task
 * with true.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;

import org.junit.Test;

public class CastCallsTest {

    @Test
    public void eachCallIsMadeOnTheClientAndCompletesTheTask() throws Exception {
        zzx client = new zzx();
        TaskCompletionSource<Boolean> first = new TaskCompletionSource<>();
        zzav.zza.accept(client, first);
        zzaw.zza.accept(client, new TaskCompletionSource<Boolean>());
        zzax.zza.accept(client, new TaskCompletionSource<Boolean>());

        assertEquals(Arrays.asList("zzq", "zzf", "zzl"), client.zzq().calls);
        assertTrue(first.getTask().isComplete());
        assertTrue(first.getTask().getResult());
    }
}
