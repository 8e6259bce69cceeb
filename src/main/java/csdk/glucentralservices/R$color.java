/*
 * Holds no members; the private constructor blocks creating instances.
 */
package csdk.glucentralservices;

public final class R$color
{
  private R$color() {}
}
