/*
 * Bidirectional iterator skeleton over indices 0 to size, where subclasses supply get(i). position
 * is a cursor that sits between elements. next reads at the cursor and then advances, while
 * previous steps back first and then reads, so alternating the two calls returns the same element.
 */
package com.google.common.collect;

import java.util.NoSuchElementException;

import base.Checks;

abstract class a_2<E> extends s0_2<E> {
    private final int size;
    private int position;

    protected a_2(int size, int position) {
        Checks.checkPositionIndex(position, size);
        this.size = size;
        this.position = position;
    }

    public final boolean hasNext() {
        return this.position < this.size;
    }

    public final boolean hasPrevious() {
        return this.position > 0;
    }

    public final E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.position;
        this.position = i + 1;
        // Example: at position 2, next returns get(2) and leaves the cursor at 3; a following
        // previous moves back to 2 and returns get(2) again.
        return get(i);
    }

    public final int nextIndex() {
        return this.position;
    }

    public final E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int i = this.position - 1;
        this.position = i;
        return get(i);
    }

    public final int previousIndex() {
        return this.position - 1;
    }

    protected abstract E get(int i);
}
