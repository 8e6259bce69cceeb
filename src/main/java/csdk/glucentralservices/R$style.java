/*
 * Holds no members; the private constructor prevents any instance.
 */
package csdk.glucentralservices;

public final class R$style
{
  private R$style() {}
}
