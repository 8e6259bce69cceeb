// Stand-in for Play Billing's ConsumeParams, under the shrunk name that the game calls.
package d;

public final class e {
    private final String purchaseToken;

    private e(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        /** Sets the purchase token. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** Builds the params. */
        public e a() {
            return new e(purchaseToken);
        }
    }
}
