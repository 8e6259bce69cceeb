/*
 * Holds no members; its private constructor blocks creating instances.
 */
package csdk.glucentralservices;

public final class R$integer
{
  private R$integer() {}
}
