/*
 * Gates every subclass screen behind the lock. onStop marks the screen for locking when the
 * application reports it is in the background, onResume turns that mark into a locked state and
 * starts the lock screen, and onActivityResult either unlocks or finishes. The lockScreenShown
 * flag spans from the launch to the result, so the gate is started at most once at a time. The
 * preference store is created in onCreate and must exist before showLockScreen reads the stored
 * credential.
 */
package app.telvavan.actions;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.o_2;

import dev.soldavo.android.telvavan.common.XApplication;
import dev.soldavo.android.telvavan.ui.LockActivity;
import dev.soldavo.android.telvavan.ui.LockSettingsActivity;

/**
 * Base of the app's screens: the preference store and the lock gate. A screen that is not
 * unlocked, or that the app left for the background, shows the lock screen when it resumes
 * (request 101); the first-setup screen takes its place while no credential is stored.
 */
public class BaseActivity extends AppCompatActivity {

    public o_2 prefs;
    public boolean isUnlocked = true;
    public boolean isNeededToLock = false;
    public boolean activityResultReceived = false;
    public boolean isToastCanceled = false;
    private boolean lockScreenShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new o_2(4, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mark is consumed here, so one trip to the background asks for one unlock.
        if (isNeededToLock) {
            isNeededToLock = false;
            isUnlocked = false;
        }
        // Android delivers onActivityResult before onResume, so a returning lock screen has
        // already cleared lockScreenShown and set isUnlocked, and no second launch happens.
        if (!isUnlocked && !lockScreenShown) {
            showLockScreen(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (((XApplication) getApplication()).inBackground) {
            isNeededToLock = true;
        }
    }

    /** Starts the lock screen, or the first setup while no credential is stored. */
    public void showLockScreen(boolean showAppOpenAd) {
        lockScreenShown = true;
        Intent intent;
        // TextUtils.isEmpty treats an unset (null) credential like an empty one, so both go to
        // first setup, whose result also returns under 101.
        if (TextUtils.isEmpty(prefs.c("lock_pass_data"))) {
            intent = new Intent(this, LockSettingsActivity.class);
            intent.putExtra("is_first_setting", true);
        } else {
            intent = new Intent(this, LockActivity.class);
            intent.putExtra("show_app_open_ad", showAppOpenAd);
            intent.putExtra("package_name", getPackageName());
        }
        startActivityForResult(intent, 101);
    }

    /** Opens the lock settings to change the lock type and credential (request 102). */
    public void showLockSettings(boolean isFirstSetting) {
        Intent intent = new Intent(this, LockSettingsActivity.class);
        intent.putExtra("is_first_setting", isFirstSetting);
        startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            lockScreenShown = false;
            if (resultCode == RESULT_OK) {
                isUnlocked = true;
            } else {
                finish();
            }
        }
    }
}
