// Stand-in for the ads SDK (not here): told when the SDK finished initializing.
package ads.init;

public interface InitCompleteListener {
    void onComplete();
}
