// Stand-in for Play Billing's PurchasesResponseListener, under the shrunk name that the game calls.
package d;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j_2 {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
