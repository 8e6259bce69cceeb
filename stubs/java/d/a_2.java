// Stand-in for Play Billing's AcknowledgePurchaseParams, under the shrunk name that the game calls.
package d;

public final class a_2 {
    private final String purchaseToken;

    private a_2(String purchaseToken) {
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
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
