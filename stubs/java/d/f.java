// Stand-in for Play Billing's ConsumeResponseListener, under the shrunk name that the game calls.
package d;

import com.android.billingclient.api.BillingResult;

public interface f {
    void a(BillingResult billingResult, String purchaseToken);
}
