/*
 * Wraps a builder as a one-entry parameter list for launchPurchaseFlow, refusing builders that
 * lack product details or an offer token.
 */
package dev.soldavo.android.telvavan.billing;

import java.util.ArrayList;

import w1.e_2;

public final class ProductDetailsParamsList extends ArrayList<e_2.a_2> {
    public ProductDetailsParamsList(e_2.a_2.a_3 productDetailsParamsBuilder) {
        if (productDetailsParamsBuilder.a == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        // A product with neither a one-time offer nor subscription offers reaches here with b null
        // and fails.
        if (productDetailsParamsBuilder.b == null) {
            throw new NullPointerException(
                    "offerToken is required for constructing ProductDetailsParams.");
        }

        this.add(new e_2.a_2(productDetailsParamsBuilder));
    }
}
