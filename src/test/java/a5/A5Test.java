/*
 * Unit tests for the coroutine start helpers in CancellableKt and UndispatchedKt. They use plain
 * lambdas as coroutine bodies and Rec continuations whose got list records each result they are
 * resumed with. The checks cover a normal value, a thrown exception, a completion that throws, a
 * cancelled job and a body that suspends.
 */
package a5;

import static org.junit.Assert.*;

import coroutines2.CoroutinesTest.Rec;
import coroutines2.EmptyContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobImpl;
import org.junit.Test;

public class A5Test {
    static final RuntimeException BOOM = new RuntimeException("boom");
    /**
     * Returns the receiver doubled without suspending, so a start helper resumes its completion at
     * once with the plain value.
     */
    static final Function2<Object, Continuation<? super Object>, Object> TWICE = (r, c) -> (Integer) r * 2;
    /**
     * Throws the shared BOOM, so tests can check that this very instance reaches the completion.
     */
    static final Function2<Object, Continuation<? super Object>, Object> THROWS = (r, c) -> { throw BOOM; };

    /**
     * Returns what the runnable threw, or null when it ran through.
     */
    static RuntimeException thrownBy(Runnable r) {
        try { r.run(); } catch (RuntimeException e) { return e; }
        return null;
    }

    @Test public void startCancellableRunsBlockAndReportsFailures() {
        Rec done = new Rec(EmptyContext.instance);
        CancellableKt.startCoroutineCancellable(TWICE, 21, done, null);
        assertEquals(List.of(42), done.got);
        // a throwing block reaches completion as a failure
        Rec failed = new Rec(EmptyContext.instance);
        CancellableKt.startCoroutineCancellable(THROWS, 1, failed, null);
        assertEquals(List.of(ResultKt.createFailure(BOOM)), failed.got);
        // a completion that throws on the value gets the failure too, and the exception propagates
        Rec refusing = new Rec(EmptyContext.instance) {
            @Override public void resumeWith(Object result) { super.resumeWith(result); if (result instanceof Integer) throw BOOM; }
        };
        // The same BOOM comes out of the call, and got shows that the value 42 was delivered
        // before the failure.
        assertSame(BOOM, thrownBy(() -> CancellableKt.startCoroutineCancellable(TWICE, 21, refusing, null)));
        assertEquals(List.of(42, ResultKt.createFailure(BOOM)), refusing.got);
        // b: a receiver that throws on start
        Rec bDone = new Rec(EmptyContext.instance);
        Continuation bad = new Rec(EmptyContext.instance) {
            @Override public void resumeWith(Object result) { throw BOOM; }
        };
        // With the two-argument form, the exception from bad both propagates to the caller and
        // reaches bDone as a failure.
        assertSame(BOOM, thrownBy(() -> CancellableKt.startCoroutineCancellable(bad, bDone)));
        assertEquals(List.of(ResultKt.createFailure(BOOM)), bDone.got);
    }

    @Test public void maskFourDropsCancellationHandler() {
        for (int mask : new int[] {0, 4}) {
            JobImpl job = new JobImpl(null);
            // The job is cancelled before the start, so the completion's single result is a
            // CancellationException failure instead of the value 2.
            job.cancel((CancellationException) null);
            CoroutineContext ctx = job.plus(Dispatchers.getUnconfined());
            List<Throwable> handled = new ArrayList<>();
            Function1<Throwable, Unit> onCancel = t -> { handled.add(t); return Unit.INSTANCE; };
            Rec done = new Rec(ctx);
            CancellableKt.startCoroutineCancellable(TWICE, 1, done, onCancel, mask, null);
            assertEquals(1, done.got.size());
            Throwable cause = ((kotlin.Result.Failure) done.got.get(0)).exception;
            assertTrue(cause instanceof CancellationException);
            // With mask 0 onCancel receives that same cause; with mask 4 it is never called.
            assertEquals(mask == 0 ? List.of(cause) : List.of(), handled);
        }
    }

    @Test public void undispatchedResumesOnceUnlessSuspended() {
        Rec done = new Rec(EmptyContext.instance);
        UndispatchedKt.startCoroutineUndispatched(TWICE, 4, done);
        assertEquals(List.of(8), done.got);
        Rec suspended = new Rec(EmptyContext.instance);
        // A body that returns the COROUTINE_SUSPENDED marker has not finished, so the completion
        // must not be resumed.
        UndispatchedKt.startCoroutineUndispatched((r, c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), 1, suspended);
        assertTrue(suspended.got.isEmpty());
        Rec failed = new Rec(EmptyContext.instance);
        UndispatchedKt.startCoroutineUndispatched(THROWS, 1, failed);
        assertEquals(List.of(ResultKt.createFailure(BOOM)), failed.got);
    }
}
