// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope URI.
package com.google.android.gms.common.api;

/**
 * Accepts a null or empty URI, which the library's Scope rejects.
 */
public final class Scope {
    private final String uri;

    public Scope(String scopeUri) {
        this.uri = scopeUri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Scope && uri.equals(((Scope) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
