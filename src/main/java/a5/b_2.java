package a5;

import e4.m_2;
import e4.n_2;

import coroutines2.d_2;

import i4.g_2;

import o4.p_2;

import z4.g0_2;

public final class b_2 {
    public static final <R, T> void a(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver,
            d_2<? super T> completion) {
        Object result;
        d_2 owner = g_2.a(completion);
        try {
            g4.g_2 context = completion.getContext();
            // The returned value is put back in the finally below, even if block throws.
            Object oldValue = g0_2.c(context, null);
            try {
                result = ((p_2) p4.p_2.a(block, 2)).i(receiver, owner);
            } finally {
                g0_2.a(context, oldValue);
            }
        } catch (Throwable e) {
            m_2.a_2 companion = m_2.m;
            result = n_2.a(e);
            // A throwing block is reported here, and the return skips the second d call.
            owner.d(m_2.a(result));
            return;
        }
        // owner.d is called only when the result differs from h4.b_2.c().
        if (result != h4.b_2.c()) {
            owner.d(m_2.a(result));
        }
    }
}
