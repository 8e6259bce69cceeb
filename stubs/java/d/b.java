// Stand-in for Play Billing's AcknowledgePurchaseResponseListener, under the shrunk name that the game calls.
package d;

import com.android.billingclient.api.BillingResult;

public interface b {
    void a(BillingResult billingResult);
}
