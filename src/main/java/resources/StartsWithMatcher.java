package resources;

/**
 * Matcher matches {@code resource} whose first characters form the {@code baseUrl} string, also
 * sometimes known as its prefix.
 */
public class StartsWithMatcher implements StringMatcher {
    @Override
    public boolean matches(String resource, String baseUrl) {
        // Case-sensitive prefix test; a null argument throws NullPointerException.
        return resource.startsWith(baseUrl);
    }
}
