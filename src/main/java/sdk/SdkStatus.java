package sdk;

/**
 * Whether the customer-support SDK is switched off by its config; the factory records it when it
 * builds the module.
 */
public class SdkStatus {
    private static volatile boolean disabled;

    public static boolean isDisabled() {
        return disabled;
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }
}
