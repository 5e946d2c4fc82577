/* Stand-in for the Play Billing client's ProductDetailsResponseListener (see w1.c). */
package w1;

import java.util.List;

public interface ProductDetailsResponseListener {
    void a(f_2 billingResult, List<i_2> productDetails);
}
