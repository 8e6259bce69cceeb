/*
 * Exposes the one SingletonProvider instance as a static KeyProvider field.
 */
package provider;

public final class ProviderHolder {
	public static final KeyProvider provider = SingletonProvider.instance;
}
