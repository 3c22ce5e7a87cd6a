package a5;

import e4.m_2;
import e4.n_2;
import e4.s_2;

import coroutines2.d_2;

import o4.l_2;
import o4.p_2;

import z4.j_2;

public final class a_2 {
    /**
     * Reports the exception to completion through d, then rethrows it unchecked. The method never
     * returns normally.
     */
    private static final void a(d_2<?> completion, Throwable exception) {
        try {
            m_2.a_2 companion = m_2.m;
            completion.d(m_2.a(n_2.a(exception)));
            throw exception;
        } catch (Throwable thrown) {
            // The throw is only there for the compiler. sneakyThrow itself already throws.
            throw sneakyThrow(thrown);
        }
    }

    public static final void b(d_2<? super s_2> receiver, d_2<?> completion) {
        try {
            d_2 intercepted = h4.b_2.b(receiver);
            m_2.a_2 companion = m_2.m;
            j_2.c(intercepted, m_2.a(s_2.a), null, 2, null);
        } catch (Throwable th) {
            // A failure while starting goes to completion first, then propagates.
            a(completion, th);
        }
    }

    public static final <R, T> void c(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver,
            d_2<? super T> completion, l_2<? super Throwable, s_2> onCancellation) {
        try {
            d_2 intercepted = h4.b_2.b(h4.b_2.a(block, receiver, completion));
            m_2.a_2 companion = m_2.m;
            j_2.b(intercepted, m_2.a(s_2.a), onCancellation);
        } catch (Throwable th) {
            a(completion, th);
        }
    }

    // Bit 4 of the mask marks an omitted cancellation handler
    public static void d(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object unused) {
        // Mask 4 drops the handler (null), and mask 0 passes it on. The last argument is ignored.
        c(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
