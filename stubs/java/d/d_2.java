// Stand-in for Play Billing's BillingClientStateListener, under the shrunk name that the game calls.
package d;

import com.android.billingclient.api.BillingResult;

public interface d_2 {
    /** The connection is set up, or failed to. */
    void a(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
