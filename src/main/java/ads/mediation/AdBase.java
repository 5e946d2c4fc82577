/*
 * Empty base class that every ad options class here extends.
 */
package ads.mediation;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdBase {
}
