package csdk.gluads.impl;

/**
 * The ads config names a component that can't be built (a disabled or unsupported network, a
 * missing placement mapping).
 */
public class IllegalConfigurationException extends RuntimeException {
    public IllegalConfigurationException(String message) {
        super(message);
    }
}
