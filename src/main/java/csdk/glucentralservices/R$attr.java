/*
 * Holds no members; its private constructor prevents any instance.
 */
package csdk.glucentralservices;

public final class R$attr
{
  private R$attr() {}
}
