/*
 * Starts a coroutine from a suspending block and its receiver, and reports the block's final
 * result or exception to completion.
 */
package coroutines2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // create the coroutine and start it right away with Unit
        Continuation continuation = IntrinsicsKt.intercepted(
                IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        // The continuation goes through the context's interceptor, if there is one. The first run,
        // up to the first suspension, may therefore be dispatched instead of running inline.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
