package provider;

/**
 * The type that ProviderHolder hands out the SingletonProvider instance as; it declares no members.
 */
public interface KeyProvider {
}
