/*
 * Ordering that passes each argument through a Mapper and compares the two results with an inner
 * Ordering. Equality, hash and toString are all derived from the mapper and inner-ordering pair,
 * as built by Ordering.onResultOf. Two instances are therefore equal exactly when their mappers
 * are equal and their inner orderings are equal.
 */
package com.google.common.collect;

import java.io.Serializable;

import base.Checks;
import base.Mapper;
import base.ObjectUtil;

final class e<F, T> extends Ordering<F> implements Serializable {
    final Mapper<F, ? extends T> function;
    final Ordering<T> ordering;

    e(Mapper<F, ? extends T> mapper,
        Ordering<T> ordering2) {
        this.function = Checks.checkNotNull(mapper);
        this.ordering = Checks.checkNotNull(ordering2);
    }

    public int compare(F f, F f2) {
        // The mapper runs once per argument on every comparison; results are not cached.
        return this.ordering.compare(this.function.apply(f), this.function.apply(f2));
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof e)) {
            return false;
        }
        e onResultOf = (e) object;
        if (!this.function.equals(onResultOf.function) || !this.ordering.equals(onResultOf.ordering)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return ObjectUtil.hash(this.function, this.ordering);
    }

    public String toString() {
        String valueOf = String.valueOf(this.ordering);
        String valueOf2 = String.valueOf(this.function);
        // The 13 covers the twelve characters of ".onResultOf(" plus the closing parenthesis.
        return new StringBuilder(valueOf.length() + 13 + valueOf2.length()).append(valueOf).append(".onResultOf(").append(valueOf2).append(")").toString();
    }
}
