/*
 * Holds no resource constants; the private constructor blocks creating instances.
 */
package csdk.gluapptracking;

public final class R$dimen {
    private R$dimen() {}
}
