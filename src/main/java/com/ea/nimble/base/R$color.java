/*
 * Final class with no members; its private constructor blocks instantiation.
 */
package com.ea.nimble.base;

public final class R$color {
    private R$color(){}
}
