package provider;

/**
 * The type that DefaultProvider stands under; it declares no members.
 */
public interface ConfigProvider {
}
