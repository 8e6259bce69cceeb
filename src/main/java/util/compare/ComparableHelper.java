package util.compare;

/**
 * Compares two values that may be null: null comes before any value, two nulls are equal.
 */
final class ComparableHelper {
    private ComparableHelper() {}

    @SuppressWarnings({"rawtypes", "unchecked"})
    static int compare(final Comparable value1, final Comparable value2) {
        if (value1 == value2) {
            return 0;
        }
        if (value1 == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }
        return value1.compareTo(value2);
    }
}
