/* Stand-in for the Play Billing client's PurchasesResponseListener (see w1.c). */
package w1;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j_2 {
    void b(f_2 billingResult, List<Purchase> purchases);
}
