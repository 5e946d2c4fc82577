/*
 * Holds the four feature product ids in fixed order, because handlePurchase maps each index to one
 * preference.
 */
package dev.soldavo.android.telvavan.billing;

import java.util.ArrayList;

public final class FeatureProductIds extends ArrayList<String> {
     public FeatureProductIds() {
          this.add("pid_feature_01");
          this.add("pid_feature_02");
          this.add("pid_feature_03");
          this.add("pid_feature_04");
     }
}
