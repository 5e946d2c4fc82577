/*
 * Drives a lock screen with three input modes, pattern, PIN and password, all found in the given
 * activity's layout. Each completed entry is stored in a field and passed to LockCallback with a
 * type code: 1 for pattern, 2 for PIN, 3 for password. showLayout picks which mode is visible.
 * showPinError and showPasswordError take the check's outcome and either hide the root layout or
 * clear the input and tint it red. That red tint is undone when the next first character is typed.
 */
package app.lock;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import debug.DebugLog;
import androidx.lifecycle.o_2;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.pinlockview.PinLockView;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.LockActivity;
import dev.soldavo.android.telvavan.ui.widget.OpenEditText;

import logging.Logger;

import patternlistener.PatternListener;

import patternutils.PatternUtils;

import pinlistener.PinListener;

import app.telvavan.ui.ShowKeyboardRunnable;
import app.telvavan.ui.UiUtils;

import java.util.ArrayList;

public final class LockViewController {

    public static final String TAG = DebugLog.tag(LockViewController.class, new StringBuilder(), ": ");
    public LockCallback listener;
    public o_2 settings;
    public EditText pinDotText;
    public View patternLayout, pinLayout, passwordLayout;
    public View rootLayout, passwordLabel, passwordOkButton;
    public PatternLockView patternView;
    public OpenEditText passwordEditText;
    public PinLockView pinView;
    /**
     * Each field holds the latest entry for its mode. They start null, so a password submitted
     * before any typing passes null to the callback.
     */
    public String patternInput, pinInput, passwordInput;
    /**
     * Number of digits that completes a PIN and triggers the check.
     */
    public int pinLength;
    /**
     * Mode chosen by the last showLayout call: 1 for pattern, 2 for PIN, anything else for
     * password.
     */
    public int unlockMode;

    public interface LockCallback {
        boolean onCredentialEntered(int lockType, String credential);
    }

    /**
     * Wires every view and listener at once, so the activity's layout must contain the views of
     * all three modes, even if only one is shown.
     */
    public LockViewController(final Activity activity, int length, LockCallback callback) {
        this.settings = new o_2(4, activity);
        this.listener = callback;
        this.rootLayout = activity.findViewById(R.id.lock_view_layout);

        this.patternLayout = activity.findViewById(R.id.lock_view_pattern_layout);
        this.patternView = activity.findViewById(R.id.lock_view_pattern);
        // parseBoolean returns false for any text except a case-insensitive true, so a stored
        // value such as yes also hides the trails.
        final String autoShowTrails = settings.c("lock_pattern_trails_shown");
        // Trails are shown unless the setting is present and false
        this.patternView.setInStealthMode(
                !(TextUtils.isEmpty(autoShowTrails) || Boolean.parseBoolean(autoShowTrails)));
        this.patternView.addPatternLockListener(new PatternListener() {

            @Override
            public void onComplete(ArrayList pattern) {
                final String passPattern = PatternUtils.patternToString(patternView, pattern);
                Logger.info(TAG + "PatternLockListener: onComplete");
                patternInput = passPattern;
                // The callback's result is ignored for patterns and PINs, unlike for passwords
                // below.
                listener.onCredentialEntered(1, passPattern);
            }

            @Override
            public void onCleared() {
                // Clearing the drawn pattern also clears the stored entry.
                patternInput = "";
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress() {
            }
        });

        this.pinDotText = activity.findViewById(R.id.lock_view_pin_dot_text);
        this.pinDotText.setTransformationMethod(new UiUtils.PasswordMaskTransformation());
        this.pinLayout = activity.findViewById(R.id.lock_view_pin_layout);
        this.pinView = activity.findViewById(R.id.lock_view_pin);
        // Example: a length of 0 with settings.a returning -1 gives 20, so the PIN completes only
        // at the twentieth digit.
        if (length < 1) {
            length = settings.a("lock_pin_length");
            if (length == -1) length = 20;
        }
        this.pinLength = length;
        this.pinView.setPinLength(length);
        this.pinView.setPinLockListener(new PinListener() {
            // Length, Pin
            @Override
            public void onPinChanged(int enteredLength, String pin) {
                pinInput = pin;
                pinDotText.setText(pin);
                // The first digit of a new entry replaces the red error tint set by showPinError.
                if (enteredLength == 1) {
                    pinDotText.setBackgroundTintList(ColorStateList.valueOf(
                            activity.getResources().getColor(R.color.lock_pin_normal_color)));

                }
                // A PIN of the set length is complete: hand it to the check
                if (enteredLength == pinLength) {
                    listener.onCredentialEntered(2, pin);
                }
            }
        });

        this.passwordLayout = activity.findViewById(R.id.lock_view_password_layout);
        this.passwordLabel = activity.findViewById(R.id.lock_view_password_label_tv);
        this.passwordOkButton = activity.findViewById(R.id.lock_view_password_ok_btn);
        this.passwordEditText = activity.findViewById(R.id.lock_view_password_edit_text);
        this.passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordInput = s.toString();
                // A one-character entry means typing has restarted, so the error tint from
                // showPasswordError is reset.
                if (!TextUtils.isEmpty(passwordInput) && passwordInput.length() == 1) {
                    passwordEditText.setBackgroundTintList(ColorStateList.valueOf(
                            activity.getResources().getColor(R.color.lock_pin_normal_color)));
                }
            }
        });
        this.passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    // Returns true, consuming the action, only when the password is rejected, so
                    // the keyboard stays up for another try. An accepted password lets the default
                    // action run.
                    return !listener.onCredentialEntered(3, passwordInput);
                }
                return false;
            }
        });
        this.passwordOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rejected password reopens the keyboard after the click finishes; an accepted
                // one hides it.
                if (!listener.onCredentialEntered(3, passwordInput)) {
                    passwordEditText.postDelayed(new ShowKeyboardRunnable(activity, passwordEditText), 0);
                } else {
                    UiUtils.hideKeyboard(activity, passwordEditText);
                }
            }
        });
        final ImageView toggle = activity.findViewById(R.id.lock_view_password_toggle_iv);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation means the text is shown in plain form. The icon and
                // transformation are swapped, and the cursor position is saved before and restored
                // after, so the cursor keeps its place across the switch.
                boolean textShown = passwordEditText.getTransformationMethod() == null;
                int pos = passwordEditText.getSelectionEnd();
                if (textShown) {
                    toggle.setImageResource(R.drawable.ic_pass_show);
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    toggle.setImageResource(R.drawable.ic_pass_hide);
                    passwordEditText.setTransformationMethod(null);
                }
                passwordEditText.setSelection(pos);
            }
        });
    }

    /**
     * An action above 0 overrides the stored mode from settings.b(). passwordOnly hides the other
     * layouts with GONE, which frees their space, instead of INVISIBLE, which keeps it.
     */
    public final void showLayout(Context context, boolean passwordOnly, int action, boolean hard) {
        unlockMode = action > 0 ? action : settings.b();

        if (unlockMode == 1) {
            this.patternLayout.setVisibility(View.VISIBLE);
            this.pinLayout.setVisibility(passwordOnly ? View.GONE : View.INVISIBLE);
            this.passwordLayout.setVisibility(passwordOnly ? View.GONE : View.INVISIBLE);
        } else if (unlockMode == 2) {
            this.patternLayout.setVisibility(passwordOnly ? View.GONE : View.INVISIBLE);
            this.pinLayout.setVisibility(View.VISIBLE);
            this.passwordLayout.setVisibility(passwordOnly ? View.GONE : View.INVISIBLE);
        } else {
            this.patternLayout.setVisibility(passwordOnly ? View.GONE : View.INVISIBLE);
            this.pinLayout.setVisibility(passwordOnly ? View.GONE : View.INVISIBLE);
            this.passwordLayout.setVisibility(View.VISIBLE);
            this.passwordEditText.requestFocus();
            // hard shows the password label and OK button; without them, the keyboard's action key
            // is the only way to submit.
            if (hard) {
                this.passwordLabel.setVisibility(View.VISIBLE);
                this.passwordOkButton.setVisibility(View.VISIBLE);
            } else {
                this.passwordLabel.setVisibility(View.GONE);
                this.passwordOkButton.setVisibility(View.GONE);
            }
            // Example: action -1 with hard false uses the stored mode and, in password mode, skips
            // the automatic keyboard. Any other case shows the keyboard after 200 ms.
            if (!hard && action == -1) {
                return;
            }
            passwordEditText.postDelayed(new ShowKeyboardRunnable(
                    context, passwordEditText), 200);
        }
    }

    /**
     * Setting the current pattern again redraws it under the new stealth setting. Any exception is
     * ignored, which leaves the view as it was.
     */
    public final void refreshPattern(boolean showTrails) {
        try {
            patternView.setInStealthMode(!showTrails);
            patternView.setPattern(patternView.getPatternViewMode(), patternView.getPattern());
        } catch (Exception ignored) {
        }
    }

    public final void showPasswordError(LockActivity activity, boolean unlocked) {
        if (unlocked) {
            rootLayout.setVisibility(View.GONE);
        } else {
            // setText fires afterTextChanged, so passwordInput becomes empty too.
            passwordEditText.setText("");
            patternInput = "";
            passwordEditText.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.lock_pin_wrong_color)));
        }
    }

    /**
     * The view is reset only when digits were entered, and the length is set again after the
     * reset. The stored PIN and the dots are cleared either way.
     */
    public final void resetPin() {
        if (!TextUtils.isEmpty(pinInput)) {
            pinView.resetPinLockView();
            pinView.setPinLength(pinLength);
        }
        pinInput = "";
        pinDotText.setText("");
    }

    /**
     * On success the whole lock view is hidden. On failure the PIN is cleared and the dots stay
     * tinted red until the next first digit.
     */
    public final void showPinError(LockActivity activity, boolean unlocked) {
        if (unlocked) {
            rootLayout.setVisibility(View.GONE);
        } else {
            resetPin();
            pinDotText.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.lock_pin_wrong_color)));
        }
    }

}
