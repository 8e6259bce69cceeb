/*
 * Callbacks through which a consent form reports success events and errors.
 */
package app.consent;

public interface ConsentFormListener {
    void onSuccess(String res);
    void onError(String res, Throwable cause);
}
