/*
 * Tests a small coroutine layer built on Kotlin's coroutine interfaces. It covers starting a Java
 * lambda as a suspending block, an empty context, keys that narrow elements by casting, and an
 * element that is its own one-entry context. Rec serves as the completion continuation and logs
 * every result it is resumed with. That log shows whether a block finished at start or only after
 * a later resume.
 */
package coroutines2;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutinesTest {
    /** Completion that records every result it is resumed with. */
    public static class Rec implements Continuation<Object> {
        /**
         * Results in arrival order; a successful result arrives as the plain value, which is how
         * the asserts compare it.
         */
        public final List<Object> got = new ArrayList<>();
        final CoroutineContext ctx;
        public Rec(CoroutineContext ctx) { this.ctx = ctx; }
        @Override public CoroutineContext getContext() { return ctx; }
        @Override public void resumeWith(Object result) { got.add(result); }
    }

    /**
     * Minimal concrete elements bound to a given key; Sub is the subtype that the cast functions
     * accept.
     */
    static class El extends AbstractElement { El(CoroutineContext.Key<?> k) { super(k); } }
    static class Sub extends El { Sub(CoroutineContext.Key<?> k) { super(k); } }
    static final CoroutineContext.Key<El> BASE = new CoroutineContext.Key<El>() { };

    @Test public void startCoroutineRunsJavaBlockToCompletion() {
        Rec done = new Rec(EmptyContext.instance);
        // A block that returns a value without suspending resumes the completion once, during the
        // start call.
        CoroutineStartKt.startCoroutine((Function2<String, Continuation<? super Object>, Object>) (r, c) -> r + "!", "go", done);
        assertEquals(List.of("go!"), done.got);
        // a block that suspends completes once it is resumed later
        Continuation<Object>[] held = new Continuation[1];
        Rec later = new Rec(EmptyContext.instance);
        CoroutineStartKt.startCoroutine((Function2<String, Continuation<? super Object>, Object>) (r, c) -> {
            held[0] = (Continuation<Object>) c;
            // Returning the suspension marker means the block is not done; the completion hears
            // nothing until the held continuation is resumed.
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }, "x", later);
        assertTrue(later.got.isEmpty());
        held[0].resumeWith(42);
        assertEquals(List.of(42), later.got);
    }

    @Test public void emptyContextIsIdentity() {
        El el = new El(BASE);
        // The empty context is the identity for plus: it returns the element itself. minusKey and
        // fold leave things unchanged, and get finds nothing.
        assertSame(el, EmptyContext.instance.plus(el));
        assertSame(EmptyContext.instance, EmptyContext.instance.minusKey(BASE));
        assertEquals("init", EmptyContext.instance.fold("init", (a, e) -> "changed"));
        assertNull(EmptyContext.instance.get(BASE));
    }

    @Test public void castKeyMatchesItselfAndRootAndCasts() {
        // k1 narrows BASE to Sub, and k2 narrows k1 again; each cast returns null for elements
        // that are not Sub.
        CastKey<El, Sub> k1 = new CastKey<El, Sub>(BASE, e -> e instanceof Sub ? (Sub) e : null) { };
        CastKey<Sub, Sub> k2 = new CastKey<Sub, Sub>(k1, e -> e instanceof Sub ? (Sub) e : null) { };
        assertTrue(k2.isKeyOf(k2));
        // k2 matches itself and the root BASE but not the middle key k1; k1 does not match an
        // unrelated key.
        assertTrue(k2.isKeyOf(BASE));
        assertFalse(k2.isKeyOf(k1));
        assertFalse(k1.isKeyOf(new CoroutineContext.Key<El>() { }));
        Sub sub = new Sub(BASE);
        assertSame(sub, k1.cast(sub));
        assertNull(k1.cast(new El(BASE)));
    }

    @Test public void abstractElementByItsKey() {
        El el = new El(BASE);
        CoroutineContext.Key<El> other = new CoroutineContext.Key<El>() { };
        assertSame(el, el.get(BASE));
        assertNull(el.get(other));
        // Removing its own key leaves the library's empty context, while other keys leave the
        // element as it is. Adding the empty context returns it, and fold visits it once.
        assertSame(EmptyCoroutineContext.INSTANCE, el.minusKey(BASE));
        assertSame(el, el.minusKey(other));
        assertSame(el, el.plus(EmptyContext.instance));
        assertEquals(List.of(el), el.fold(new ArrayList<>(), (l, e) -> { l.add(e); return l; }));
    }
}
