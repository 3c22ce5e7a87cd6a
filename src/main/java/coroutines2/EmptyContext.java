/*
 * Context that holds no elements, kept as one shared instance. Adding to it yields the other
 * context unchanged, removing or looking up any key finds nothing, and folding returns the initial
 * value untouched.
 */
package coroutines2;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable {
    /**
     * The private constructor and readResolve keep this the only instance, so identity checks
     * against it hold.
     */
    public static final EmptyContext instance = new EmptyContext();

    private EmptyContext() {
    }

    /** A deserialized copy resolves to the one instance. */
    private Object readResolve() {
        return instance;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // A fixed hash is enough because only one instance exists.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
