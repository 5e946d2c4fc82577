// Stand-in for the ads SDK (not here): told when the user earned a rewarded ad's reward.
package ads.api;

public interface RewardListener {
    void b(f1.c reward);
}
