/*
 * Matcher that rejects every resource, whatever the base URL.
 */
package resources;

public class NeverMatcher implements StringMatcher {
    @Override
    public boolean matches(String resource, String baseUrl) {
        return false;
    }
}
