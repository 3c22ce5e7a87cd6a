/*
 * Key for a subtype element that also answers to its base key. A context lookup can call isKeyOf
 * to ask whether a given key names this element, then use cast to narrow the element through the
 * supplied function.
 */
package coroutines2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class CastKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topKey;

    public CastKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1) safeCast;
        // Chains of keys are flattened. If B is built on A and C is built on B, C's topKey is A,
        // so isKeyOf on any of the three matches A directly.
        this.topKey = baseKey instanceof CastKey ? ((CastKey) baseKey).topKey : baseKey;
    }

    public final boolean isKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    public final E cast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.invoke(element);
    }
}
