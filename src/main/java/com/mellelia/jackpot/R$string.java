/*
 * Holds the string resource id whose text showBlockingToast shows in its toast.
 */
package com.mellelia.jackpot;

public final class R$string {
    private R$string() {
        // do nothing
    }

    public static final int toastMessageId = 0x7f120068;
}
