/*
 * Listener whose callbacks do nothing; the shared NO_OP instance stands in wherever no listener
 * should be told anything.
 */
package app.consent;

public class NoOpConsentListener implements ConsentFormListener {
    public static final ConsentFormListener NO_OP = new NoOpConsentListener();
    @Override
    public void onSuccess(String res) {

    }

    @Override
    public void onError(String res, Throwable cause) {

    }
}
