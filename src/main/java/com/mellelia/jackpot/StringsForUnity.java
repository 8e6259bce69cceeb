/*
 * Wraps a string array in a public field, storing the reference as given.
 */
package com.mellelia.jackpot;

public class StringsForUnity {
    public StringsForUnity(String[] values) {
        this.values = values;
    }

    public String[] values;
}
