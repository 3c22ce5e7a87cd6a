/*
 * Starts a coroutine in cancellable mode: the continuation is wrapped by the interceptor of its
 * context and resumed with Unit, so it begins on its dispatcher. Each entry point catches anything
 * thrown while intercepting or dispatching. It passes that to dispatcherFailure with the
 * completion continuation, so the completion learns of the failure and the caller still sees the
 * exception.
 */
package a5;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CancellableKt {
    /**
     * Reports the exception to completion through resumeWith, then rethrows it unchecked. The
     * method never returns normally.
     */
    private static final void dispatcherFailure(Continuation<?> completion, Throwable exception) {
        try {
            completion.resumeWith(ResultKt.createFailure(exception));
            throw exception;
        } catch (Throwable thrown) {
            // Writing throw before the call tells the compiler the method ends here; sneakyThrow
            // itself throws, so no RuntimeException is ever returned.
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCoroutineCancellable(Continuation<? super Unit> receiver, Continuation<?> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(receiver);
            // A null onCancellation attaches no cancellation handler to the dispatch.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable th) {
            dispatcherFailure(completion, th);
        }
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver,
            Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            // createCoroutineUnintercepted builds the coroutine from block, receiver and
            // completion without starting it; interception follows so that the first resume is
            // dispatched.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable th) {
            dispatcherFailure(completion, th);
        }
    }

    // Bit 4 of the mask marks an omitted cancellation handler
    public static void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
