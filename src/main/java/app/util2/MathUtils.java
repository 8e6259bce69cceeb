/*
 * Clamps an int after Preconditions rejects a min above max, e.g. clamp(12, 0, 10) is 10.
 */
package app.util2;

import app.util.Preconditions;

public final class MathUtils extends MathUtilsBase {
    public static int clamp(int value, int minValue, int maxValue) {
        Preconditions.checkArgument(minValue <= maxValue, "min (%s) must be less than or equal to max (%s)", minValue, maxValue);
        return Math.min(Math.max(value, minValue), maxValue);
    }
}
