package com.android.billingclient.api;

/** Test-only: makes the store's user pay at the purchase screen, and empties the account. */
public final class TestPlayStore {
    private TestPlayStore() {
    }

    public static void setPaid(boolean paid) {
        PlayStore.paid = paid;
    }

    public static void clearPurchases() {
        synchronized (PlayStore.class) {
            PlayStore.purchases.clear();
        }
    }
}
