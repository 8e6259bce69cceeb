/*
 * Abstract comparator base. from returns the argument unchanged when it already is an Ordering and
 * wraps it in a ComparatorOrdering otherwise, and natural returns the shared NaturalOrdering
 * singleton. onResultOf builds an e that maps both arguments and then compares the mapped values
 * with this ordering.
 */
package com.google.common.collect;

import java.util.Comparator;
import java.util.Map;

import base.Mapper;

public abstract class Ordering<T> implements Comparator<T> {
    public abstract int compare(T t, T t2);

    protected Ordering() {
    }

    public static <T> Ordering<T> from(Comparator<T> comparator) {
        return comparator instanceof Ordering ? (Ordering) comparator : new ComparatorOrdering(comparator);
    }

    public static <C extends Comparable> Ordering<C> natural() {
        return (Ordering<C>) (Ordering) NaturalOrdering.INSTANCE;
    }

    /**
     * Sorting is delegated to ImmutableList.sortedCopyOf, with this ordering as the comparator.
     */
    public <E extends T> ImmutableList<E> b(Iterable<E> iterable) {
        return ImmutableList.sortedCopyOf(this, iterable);
    }

    <T2 extends T> Ordering<Map.Entry<T2, ?>> d() {
        return onResultOf(y_2.b());
    }

    public <F> Ordering<F> onResultOf(Mapper<F, ? extends T> mapper) {
        return new e(mapper, this);
    }
}
