// Stand-in for Play Billing's ProductDetailsResponseListener, under the shrunk name that the game calls.
package d;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface h_2 {
    void a(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
