/* Stand-in for the Play Billing client's PurchasesUpdatedListener (see w1.c). */
package w1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface k_2 {
    void h(f_2 billingResult, List<Purchase> purchases);
}
