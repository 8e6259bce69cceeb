/*
 * Static comparison entry point that forwards both Comparable values to ComparableHelper.compare.
 */
package util.compare;

public final class ComparableUtil extends ComparableBase {

  public static int compare(final Comparable value1, final Comparable value2) {
    return ComparableHelper.compare(value1, value2);
  }
}
