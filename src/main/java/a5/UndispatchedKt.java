/*
 * Runs a suspend block at once on the calling thread, without dispatching, while the thread
 * context of completion is installed; the finally restores the previous context even if the block
 * throws. A thrown exception reaches the probe-wrapped completion as a failed result, and a
 * returned value arrives as a success.
 */
package a5;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.internal.ThreadContextKt;

public final class UndispatchedKt {
    public static final <R, T> void startCoroutineUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver,
            Continuation<? super T> completion) {
        Object result;
        // Debug probes may wrap completion; owner is what the block receives and what gets resumed
        // in place of completion.
        Continuation owner = DebugProbesKt.probeCoroutineCreated(completion);
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                // The arity check confirms that block takes two arguments before the raw cast and
                // call.
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, owner);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
            // A throwing block is reported here, and the return skips the second resumeWith call.
            owner.resumeWith(result);
            return;
        }
        // owner.resumeWith is called only when the result differs from IntrinsicsKt.getCOROUTINE_SUSPENDED().
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            owner.resumeWith(result);
        }
    }
}
