// Stand-in for the ads SDK (not here): the reward a rewarded ad grants.
package f1;

public final class c {
    private final int amount;

    public c(int amount) {
        this.amount = amount;
    }

    /** The reward amount. */
    public int b() {
        return amount;
    }
}
