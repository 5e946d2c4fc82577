/*
 * Shows a full-screen lock for the package named in the launching intent, with that package's icon
 * and label, and reports the outcome to the caller as the activity result. On create a banner ad
 * is loaded. When it loads it fades in, and 100 ms later the icon and name are hidden and
 * viewsHidden is set. The LockViewController collects a pattern, PIN or password and calls
 * onCredentialEntered, which checks it by decrypting a stored value with a cipher keyed by the
 * entered text. On success the hidden views come back and a LockRefreshRunnable is posted; on
 * failure the matching error state is shown.
 */
package dev.soldavo.android.telvavan.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.o_2;

import com.andrognito.patternlockview.PatternLockView;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.widget.OpenEditText;

import adcore.AdConfig;
import adcore.AdLoadListener;
import app.ads.BannerAdManager;
import app.ads.HideAdsHelper;
import app.telvavan.ui.AppUtils;
import app.lock.FileCipher;
import app.lock.LockViewController;
import app.lock.LogTag;

import debug.DebugLog;
import logging.Logger;

import java.nio.charset.StandardCharsets;

public class LockActivity extends AppCompatActivity {
    public o_2 adHelper;
    public BannerAdManager bannerAdManager;
    public LockViewController lockView;
    public LockActivity activity;
    public static final int MODE_NONE = 0;

    /**
     * Set by the ad-loaded runnable once the icon and name are hidden, and read on unlock to
     * decide whether to clear the banner and show them again.
     */
    public volatile boolean viewsHidden = false;
    /**
     * Defaults to true when the launching intent lacks the extra.
     */
    public boolean showAppOpenAd = true;
    public ImageView appIconView;
    public TextView appNameView;

    /** The lock callback, holding the activity that LockRefreshRunnable unlocks. */
    public abstract class LockActivityHandler implements LockViewController.LockCallback {
        public final LockActivity activity = LockActivity.this;
    }

    /** Back in the password field leaves the screen like back. */
    public static final class BackKeyListener implements OpenEditText.KeyPreImeListener {
        public final LockActivity activity;

        public BackKeyListener(LockActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Both branches attach an empty intent and differ only in the result code: RESULT_OK when
     * unlocked, RESULT_CANCELED otherwise. The activity finishes either way.
     */
    public final void handleUnlock(boolean unlocked) {
        Logger.log("LockActivity: handleUnlock: unlocked=" + unlocked);
        Intent intent;

        if (unlocked) {
            intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        } else {
            intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    public final void onBackPressed() {
        Logger.log("LockActivity: onBackPressed");
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
        handleUnlock(false);
        try {
            // Zero resources drop the exit animation, and any exception is swallowed so back
            // handling still completes.
            overridePendingTransition(0, 0);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // FLAG_SECURE keeps the lock screen out of screenshots and the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_lock);
        DebugLog.appendAndLog(new StringBuilder().append("LockActivity: ").append("onCreate: saved="), savedState != null);

        activity = this;
        adHelper = new o_2(4, this);
        bannerAdManager = new BannerAdManager(AdConfig.BANNER_SIZE);
        bannerAdManager.adListener = new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                // With no container, neither the fade nor the hiding of the icon and name happens.
                if (bannerAdManager.adContainer != null) {
                    Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                    fadeIn.setDuration(800);
                    bannerAdManager.adContainer.startAnimation(fadeIn);

                    // Hide the app icon and name once the ad is shown
                    if (appIconView != null && appNameView != null) {
                        // Runs on the main thread about 100 ms after the fade starts, through the
                        // container view's handler.
                        bannerAdManager.adContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewsHidden = true;
                                appIconView.setVisibility(View.INVISIBLE);
                                appNameView.setVisibility(View.INVISIBLE);
                            }
                        }, 100);
                    }
                }
            }
        };

        viewsHidden = false;
        // The expiry check tells loadBanner whether the ad must be reloaded.
        boolean needReloadAd = HideAdsHelper.checkAdsExpiration(activity, false, adHelper);
        bannerAdManager.loadBanner(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", needReloadAd, adHelper.isShowAdsGuideTip());

        // Whether the app open ad may be shown
        showAppOpenAd = getIntent().getBooleanExtra("show_app_open_ad", true);

        String packageName = getIntent().getStringExtra("package_name");

        appIconView = findViewById(R.id.iv_app_icon);
        Drawable icon;
        try {
            // Any exception here, such as a missing or uninstalled package, falls back to the
            // app's own launcher icon.
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            Logger.error(AppUtils.TAG + "getApplicationIcon, " + e);
            icon = getResources().getDrawable(R.mipmap.ic_launcher, null);
        }
        appIconView.setImageDrawable(icon);
        appNameView = findViewById(R.id.tv_app_name);
        // The label starts as the package name and keeps it when the name is empty or the lookup
        // fails, so an uninstalled package shows its package name.
        String appName = packageName;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = getPackageManager();
                appName = packageManager.getApplicationLabel(
                        packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo)
                        .toString();
            } catch (Exception e) {
                DebugLog.logError(new StringBuilder(), AppUtils.TAG, "getApplicationName, ", e);
            }
        }
        appNameView.setText(appName);

        lockView = new LockViewController(this, -1, new LockActivityHandler() {
            @Override
            public boolean onCredentialEntered(int mode, String data) {
                // Verify: the stored data must decrypt to the known plain text with the entered password
                o_2 prefs = lockView.settings;
                boolean ok;
                // Labelled block: only the success path sets ok to true and breaks out, and every
                // other path falls through to ok = false. For example, empty input goes straight
                // to false.
                verify:
                {
                    if (TextUtils.isEmpty(data)) {
                        Logger.error(LogTag.TAG + "verifyPassword: empty");
                    } else {
                        try {
                            String encrypted = prefs.c("lock_pass_data");
                            FileCipher cipher;
                            // The cipher built from the entered text is also published as
                            // FileCipher.instance under the class lock, and is cleared again
                            // before a failed check returns.
                            synchronized (FileCipher.class) {
                                cipher = FileCipher.instance = new FileCipher(data);
                            }
                            String decrypted;
                            try {
                                // The stored value is Base64 text decoded with DEFAULT flags. A
                                // decryption failure yields null, so a wrong password is treated
                                // as a mismatch rather than an error.
                                decrypted = new String(cipher.decrypt(-1, Base64.decode(encrypted, 0)), StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                Logger.error(FileCipher.TAG + "decryptString: " + e);
                                decrypted = null;
                            }
                            // Putting the constant first makes a null result simply not match.
                            if ("file_locker_cipher_plain_text".equals(decrypted)) {
                                Logger.log(LogTag.TAG + "verifyPassword: ok");
                                ok = true;
                                break verify;
                            }
                        } catch (Exception e) {
                            DebugLog.logError(new StringBuilder(), LogTag.TAG, "verifyPassword: error: ", e);
                        }
                        FileCipher.clear();
                    }
                    ok = false;
                }

                if (ok) {
                    // Only when the ad hid the views is the banner cleared and the icon and name
                    // shown again.
                    if (viewsHidden) {
                        if (bannerAdManager != null) {
                            bannerAdManager.clear();
                        }
                        appIconView.setVisibility(View.VISIBLE);
                        appNameView.setVisibility(View.VISIBLE);
                    }

                    // Mode 1 is the pattern, whose root layout is hidden; mode 2 is the PIN; any
                    // other mode is the password. Success is passed as true.
                    if (mode == 1) {
                        lockView.rootLayout.setVisibility(View.GONE);
                    } else if (mode == 2) {
                        lockView.showPinError(activity, true);
                    } else {
                        lockView.showPasswordError(activity, true);
                    }

                    Handler handler = new Handler(getMainLooper());
                    // The runnable receives this callback, whose activity field points at this
                    // LockActivity.
                    handler.postDelayed(new LockRefreshRunnable(this), 100);
                    return true;
                } else {
                    // The pattern view is switched to its WRONG state, while the PIN and password
                    // views get a false result.
                    if (mode == 1) {
                        lockView.patternView.setViewMode(PatternLockView.WRONG);
                    } else if (mode == 2) {
                        lockView.showPinError(activity, false);
                    } else {
                        lockView.showPasswordError(activity, false);
                    }
                }

                // Reached only when verification failed.
                return false;
            }
        });
        lockView.pinDotText.setHint(getResources().getString(R.string.enter_pin));
        lockView.showLayout(activity, true, -1, true);

        // unlockMode 3 selects password input. Resizing keeps the field above the keyboard, and
        // the key listener handles back while the field has focus.
        boolean passwordMode = lockView.unlockMode == 3;
        Window window = getWindow();
        if (passwordMode) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            OpenEditText.KeyPreImeListener listener = new BackKeyListener(this);
            lockView.passwordEditText.setOnKeyPreImeListener(listener);
        } else {
            // Pattern and PIN modes pan the window instead of resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public final void onDestroy() {
        Logger.log("LockActivity: onDestroy");
        // The banner is destroyed before the superclass teardown.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }
}
