/*
 * Empty final implementation of ConfigProvider that adds no members.
 */
package provider;

public final class DefaultProvider implements ConfigProvider {

}
