/*
 * Has no members; the private constructor prevents creating instances.
 */
package com.nordanix.plugins.gluanalytics;

public final class R$raw {
    private R$raw() {
    }
}
