/*
 * Static forwarding helpers. Each method passes its arguments unchanged to the static method of
 * the same name on i_2, k_2 or m_2 and returns that result. It adds no state and no logic of its
 * own.
 */
package d8;

import java.util.Iterator;
import java.util.List;

import v7.p_2;

public final class h_2 extends m_2 {
    /**
     * Forwards to i_2, unlike the other methods, which use k_2 or m_2.
     */
    public static e b(p_2 source) {
        return i_2.b(source);
    }

    public static e c(Iterator it) {
        return k_2.c(it);
    }

    public static e d(e sequence) {
        return k_2.d(sequence);
    }

    public static e e(Object seed, v7.l_2 function) {
        return k_2.e(seed, function);
    }

    public static Iterable f(e sequence) {
        return m_2.f(sequence);
    }

    public static e g(e sequence, v7.l_2 function) {
        return m_2.g(sequence, function);
    }

    public static e h(e sequence, v7.l_2 function) {
        return m_2.h(sequence, function);
    }

    public static List j(e sequence) {
        return m_2.j(sequence);
    }
}
