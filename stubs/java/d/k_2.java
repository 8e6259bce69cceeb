// Stand-in for Play Billing's PurchasesUpdatedListener, under the shrunk name that the game calls.
package d;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface k_2 {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
