/*
 * Immutable list backed by an array in which only the first size slots count as elements.
 * copyIntoArray and the internal-array accessors expose exactly that range, starting at 0. get
 * checks the index against size, not against the array length.
 */
package com.google.common.collect;

import java.util.Objects;

import base.Checks;

class RegularImmutableList<E> extends ImmutableList<E> {
    static final ImmutableList<Object> EMPTY = new RegularImmutableList(new Object[0], 0);
    final transient Object[] c;
    private final transient int size;

    RegularImmutableList(Object[] objArr, int i) {
        this.c = objArr;
        this.size = i;
    }

    int copyIntoArray(Object[] objArr, int i) {
        System.arraycopy(this.c, 0, objArr, i, this.size);
        // Returns the next free index in the target; for example, copying 3 elements at offset 2
        // fills slots 2 to 4 and returns 5.
        return i + this.size;
    }

    Object[] internalArray() {
        return this.c;
    }

    int internalArrayStart() {
        return 0;
    }

    int internalArrayEnd() {
        return this.size;
    }

    public E get(int i) {
        Checks.checkElementIndex(i, this.size);
        E e = (E) this.c[i];
        // A null slot makes get throw here instead of returning null.
        Objects.requireNonNull(e);
        return e;
    }

    public int size() {
        return this.size;
    }

    boolean isPartialView() {
        return false;
    }
}
