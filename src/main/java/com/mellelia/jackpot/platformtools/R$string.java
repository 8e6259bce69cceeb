/*
 * An empty final class; its private constructor blocks any instance.
 */
package com.mellelia.jackpot.platformtools;

public final class R$string {
    private R$string() {}
}
