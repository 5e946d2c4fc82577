// Stand-in for the ads SDK (not here): a rewarded ad that always loads, shows a plain
// placeholder dialog, and when that dialog is closed reports its reward earned, then dismissed.
package ads.rewarded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import ads.api.FullScreenContentCallback;

import ads.api.AdRequestConfig;

import wrappers.RewardListenerWrapper;

public final class RewardedAd {
    /** The reward of the stand-in ad unit: 12, the hours the app offers by default. */
    public static final int REWARD_AMOUNT = 12;

    private FullScreenContentCallback fullScreenContentCallback;

    /** Reports a loaded ad to the callback on the next main-loop turn. */
    public static void load(Context context, String adUnitId, AdRequestConfig request, final FullScreenContentCallback loadCallback) {
        // The ad unit id and the request are ignored and onAdFailedToLoad is never called, whereas
        // a real rewarded ad is fetched over the network and can fail to load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, final RewardListenerWrapper rewardListener) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Rewarded ad");
        placeholder.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                rewardListener.listener.b(new f1.c(REWARD_AMOUNT));
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
        dialog.show();
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }
}
