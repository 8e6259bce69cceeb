// Stand-in for Play Billing's QueryPurchasesParams, under the shrunk name that the game calls.
package d;

public final class l_2 {
    private final String productType;

    private l_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public String getProductType() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        /** Sets the product type. */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /** Builds the params. */
        public l_2 a() {
            return new l_2(productType);
        }
    }
}
