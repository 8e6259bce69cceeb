package resources;

/**
 * The resource comes first, then the value it is checked against.
 */
public interface StringMatcher {
    /**
     * Determines whether {@code resourceUrl} matches {@code baseUrl}.
     *
     * @param resourceUrl The resource to check
     * @param baseUrl     The value the resource is checked against
     */
    public boolean matches(String resourceUrl, String baseUrl);
}
