/*
 * KeyProvider whose private constructor leaves its static field the sole instance.
 */
package provider;

public final class SingletonProvider implements KeyProvider {
	public static final SingletonProvider instance = new SingletonProvider();

	private SingletonProvider() {}
}
