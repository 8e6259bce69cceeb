/*
 * Singleton ordering that checks both Comparable arguments with Checks.checkNotNull and then
 * returns the first one's compareTo result against the second. readResolve keeps deserialization
 * returning the shared INSTANCE.
 */
package com.google.common.collect;

import java.io.Serializable;

import base.Checks;

final class NaturalOrdering extends Ordering<Comparable<?>> implements Serializable {
    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private NaturalOrdering() {
    }

    private Object readResolve() {
        return INSTANCE;
    }

    public int compare(Comparable<?> comparable, Comparable<?> comparable2) {
        Checks.checkNotNull(comparable);
        Checks.checkNotNull(comparable2);
        return ((Comparable) comparable).compareTo(comparable2);
    }

    public String toString() {
        return "Ordering.natural()";
    }
}
