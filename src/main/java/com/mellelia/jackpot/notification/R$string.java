/*
 * Integer constants that the notification UnityBridge passes to getString to get the channel id
 * and the channel name.
 */
package com.mellelia.jackpot.notification;

public final class R$string {

  private R$string() {
  }

  public static final int channelName = 2131886317;

  public static final int channelId = 2131886335;
}
