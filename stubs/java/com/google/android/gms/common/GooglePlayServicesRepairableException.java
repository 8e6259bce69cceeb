// Stand-in for Google Play services' GooglePlayServicesRepairableException.
package com.google.android.gms.common;

/**
 * Keeps no getConnectionStatusCode or getIntent, unlike the library's exception.
 */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (" + connectionStatusCode + ")");
    }
}
