/*
 * A holder class with no members and a private constructor, so it cannot be instantiated.
 */
package com.mellelia.jackpot.billing;

public final class R$string {

  private R$string() {
  }

}
