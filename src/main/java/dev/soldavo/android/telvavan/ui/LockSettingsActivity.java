/*
 * Lets the user pick a pattern, PIN or password and sets it as the file lock credential, either on
 * first setup or as a change. onCreate wires the views: a type menu sets lockType,
 * updateLockTypeUi swaps the labels, and the save button reads the matching input from
 * lockInputHelper. On first setup savePassword builds a new FileCipher, encrypts a fixed check
 * text and passes its Base64 form to prefs.p, publishes the cipher as FileCipher.instance, and the
 * activity then finishes with RESULT_OK. On a change, a confirm dialog hands the input to
 * ConfirmUnlockListener instead. lockType uses 1 for pattern, 2 for PIN and 3 for password
 * throughout, and cloneCryptoHelper and onDestroy share the cryptoHelper field.
 */
package dev.soldavo.android.telvavan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import debug.DebugLog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.lifecycle.o_2;

import com.andrognito.patternlockview.PatternLockView;

import app.telvavan.actions.BaseActivity;
import app.telvavan.actions.ConfirmUnlockListener;
import app.telvavan.actions.DismissClickListener;
import app.telvavan.actions.LockCleanupHelper;
import app.telvavan.actions.ShowDialogTask;
import app.telvavan.ui.AppToast;
import app.telvavan.ui.UiUtils;
import app.filelock.TelvaVan;
import app.filelock.LockedFileDatabase;
import app.lock.FileCipher;
import app.lock.LockViewController;
import app.lock.LogTag;

import logging.Logger;

import dev.soldavo.android.telvavan.R;

import java.nio.charset.StandardCharsets;

/// Lock setting, select lock method: pattern/pin/password...
public class LockSettingsActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners below can pass it to toasts, popups and
     * keyboard helpers, since inside them this means the listener.
     */
    public LockSettingsActivity activityRef;
    public LockViewController lockInputHelper;
    public TextView rememberNoticeText;
    public TextView enterNoticeText;
    public TextView lockTypeButton;
    public View trailsLayout;
    /**
     * Starts true and is replaced in onCreate by the is_first_setting extra, which also defaults
     * to true. It picks Next or Save, the label texts, and whether a save finishes at once or asks
     * for confirmation.
     */
    public boolean isFirstSetting = true;
    /**
     * Sent back as the is_changed_locked_files extra by onBackPressed.
     */
    public boolean isChangedLockedFiles = false;
    public Handler handler;
    public LockedFileDatabase lockStore;
    public o_2 prefs;
    public LockCleanupHelper cleanupHelper;
    public TelvaVan locker;
    /**
     * Copy of the shared FileCipher made by cloneCryptoHelper; onDestroy clears its key and
     * cipher.
     */
    public FileCipher cryptoHelper;

    public static final int DEFAULT_MODE = 0;

    // 1 = pattern, 2 = pin, 3 = password
    public int lockType;

    /**
     * Drops the key and cipher references of the held copy before replacing it. If no valid shared
     * cipher exists, the current copy is kept. Returns whether a copy is held afterwards.
     */
    public static boolean cloneCryptoHelper(LockSettingsActivity act) {
        if (FileCipher.isValid()) {
            if (act.cryptoHelper != null) {
                act.cryptoHelper.key = null;
                act.cryptoHelper.cipher = null;
                act.cryptoHelper = null;
            }
            try {
                FileCipher copy;
                // Locks on FileCipher.class, the same monitor savePassword holds while publishing
                // a new instance, so the copy is taken from one whole instance.
                synchronized (FileCipher.class) {
                    FileCipher current = FileCipher.instance;
                    if (current == null) {
                        throw new NullPointerException("cloneInstance: Instance is null");
                    }
                    copy = new FileCipher(current);
                }
                act.cryptoHelper = copy;
            } catch (NullPointerException e) {
                Logger.error("LockSettingsActivity: cloneCryptoHelper: " + e);
            }
        } else {
            Logger.error("LockSettingsActivity: cloneCryptoHelper: Instance is null > keep current");
        }
        return act.cryptoHelper != null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while a
        // credential is typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_lock_settings);
        activityRef = this;
        // Every postDelayed call with a 0 delay below goes through this main-looper handler, so
        // the posted work runs only after the current click or setup has returned.
        handler = new Handler(this.getMainLooper());
        lockStore = new LockedFileDatabase(this);
        prefs = new o_2(4, this);
        cleanupHelper = new LockCleanupHelper(this);
        locker = new TelvaVan();

        Intent intent = getIntent();
        if (intent != null) {
            isFirstSetting = getIntent().getBooleanExtra("is_first_setting", true);
            if (getIntent().getBooleanExtra("is_needed_to_lock", false)) {
                isNeededToLock = false;
            }
        } else {
            isFirstSetting = true;
        }
        isToastCanceled = !isFirstSetting;
        Logger.info(DebugLog.newBuilder("LockSettingsActivity: ", "onCreate: first=").append(isFirstSetting).toString());

        // To add back button on action bar
        ActionBar actionBar = getSupportActionBar();
        View backBtn = findViewById(R.id.action_bar_back_btn_layout);
        // Drops focus and hides the keyboard from the password field before onBackPressed reports
        // the result.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockInputHelper != null) {
                    lockInputHelper.passwordEditText.clearFocus();
                    UiUtils.hideKeyboard(activityRef, lockInputHelper.passwordEditText);
                }
                onBackPressed();
            }
        });
        // On first setup neither the back button nor the up arrow is shown. The system back key
        // still leaves through onBackPressed.
        if (isFirstSetting) {
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            if (actionBar != null) {
                // Turn on the home-as-up display option
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // To create/change lock
        rememberNoticeText = findViewById(R.id.lock_remember_notice_text);
        enterNoticeText = findViewById(R.id.lock_enter_notice_text);
        lockTypeButton = findViewById(R.id.btn_lock_type_switch);
        // AcceptAllCallback accepts every entered credential; the checks on what may be saved are
        // in the save button handler below.
        lockInputHelper = new LockViewController(this, 20, new AcceptAllCallback());
        lockInputHelper.pinDotText.setHint("");
        lockInputHelper.showLayout(this, false, -1, false);

        Switch trailsSwitch = findViewById(R.id.lock_pattern_show_trails_sw);
        String trailValue = prefs.c("lock_pattern_trails_shown");
        // An empty value counts as true, so trails are on by default. Any text other than a
        // case-insensitive "true", such as "yes", gives false.
        trailsSwitch.setChecked(TextUtils.isEmpty(trailValue) ? true : Boolean.parseBoolean(trailValue));
        trailsLayout = findViewById(R.id.lock_pattern_show_trails_sw_layout);
        trailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the unchecked branch stores false. Otherwise showTrails stays true, so the
                // pattern view refreshes with trails on.
                boolean showTrails = true;
                if (trailsSwitch.isChecked()) {
                    trailsSwitch.setChecked(false);
                    showTrails = false;
                    prefs.p("lock_pattern_trails_shown", String.valueOf(showTrails));
                } else {
                    trailsSwitch.setChecked(true);
                    prefs.p("lock_pattern_trails_shown", String.valueOf(true));
                }
                lockInputHelper.refreshPattern(showTrails);
            }
        });

        TextView saveButton = findViewById(R.id.btn_lock_set_save);
        saveButton.setText(isFirstSetting ? getResources().getString(R.string.next) : getResources().getString(R.string.save));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input;
                boolean isOk;
                // Picks the input matching lockType; any value other than 1 or 2 reads the
                // password field.
                if (lockType == 1) {  // pattern
                    input = lockInputHelper.patternInput;
                } else if (lockType == 2) {  // pin
                    input = lockInputHelper.pinInput;
                } else {  // password
                    input = lockInputHelper.passwordInput;
                }
                AppToast toast;
                if (lockType == 1) {
                    // A pattern needs at least two characters in patternInput. An empty or
                    // one-character value shows the draw prompt and blocks saving.
                    if (TextUtils.isEmpty(input) || input.length() < 2) {
                        toast = AppToast.make(activityRef, R.string.please_draw_a_pattern, Toast.LENGTH_SHORT);
                        toast.show2();
                        isOk = false;
                    } else {
                        isOk = true;
                    }
                } else if (lockType == 2) {
                    if (TextUtils.isEmpty(input)) {
                        // Builds the prompt by putting the max-length text, formatted with 20,
                        // inside the enter-PIN message.
                        String hint = getResources().getString(R.string.max_length_is_ps_digits, 20);
                        hint = getResources().getString(R.string.please_enter_a_pin_ps, hint);
                        toast = AppToast.makeText(activityRef, hint, Toast.LENGTH_SHORT);
                        toast.show2();
                        isOk = false;
                    } else {
                        isOk = true;
                    }
                } else {
                    if (TextUtils.isEmpty(input)) {
                        toast = AppToast.makeText(activityRef, getResources().getString(R.string.please_enter_a_password), Toast.LENGTH_SHORT);
                        toast.show2();
                        isOk = false;
                    } else {
                        isOk = true;
                    }
                }
                // First setup saves right away. A change only builds a confirmation dialog whose
                // OK button passes the input and lockType to ConfirmUnlockListener, and nothing is
                // saved here.
                if (isOk) {
                    if (isFirstSetting) {
                        isOk = savePassword(input, lockType, false);
                    } else {
                        AlertDialog dialog = new android.app.AlertDialog.Builder(LockSettingsActivity.this)
                                .setTitle(R.string.change_password)
                                .setMessage(R.string.re_lock_all_files_with_new_password)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancel, new DismissClickListener())
                                .setPositiveButton(R.string.ok, new ConfirmUnlockListener(LockSettingsActivity.this, input, lockType))
                                .create();
                        // Hides the keyboard before the dialog, which is posted so it opens after
                        // this click handler returns.
                        lockInputHelper.passwordEditText.clearFocus();
                        UiUtils.hideKeyboard(activityRef, lockInputHelper.passwordEditText);
                        handler.postDelayed(new ShowDialogTask(dialog), 0);
                    }
                }
                // isOk stays true on the change path, but the finish step runs only on first
                // setup. After a change the activity stays open behind the dialog.
                if (isOk) {
                    if (isFirstSetting) {
                        lockInputHelper.passwordEditText.clearFocus();
                        UiUtils.hideKeyboard(activityRef, lockInputHelper.passwordEditText);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("is_first_setting", isFirstSetting);
                                // The caller gets RESULT_OK together with is_first_setting; back
                                // gives RESULT_CANCELED instead.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 0);
                    }
                }
            }
        });

        // The starting type comes from prefs.b(), and the labels are set from it before the menu
        // is built.
        lockType = prefs.b();
        updateLockTypeUi(lockType);

        String[] items = {
                activityRef.getResources().getString(R.string.pattern),
                activityRef.getResources().getString(R.string.pin),
                activityRef.getResources().getString(R.string.password)
        };
        // The adapter and its widest item width are made once and reused by every popup opened
        // from the type button.
        ArrayAdapter adapter = new ArrayAdapter<>(activityRef, android.R.layout.simple_list_item_1, items);
        int maxContentWidth = UiUtils.measureAdapterMaxWidth(activityRef, adapter);
        String prefValue = prefs.c("show_lock_list_auto");
        // An empty value counts as true, so the type menu opens by itself. The flag drives both
        // the automatic click at the end of onCreate and the write in the popup runnable.
        boolean isAutoShow = TextUtils.isEmpty(prefValue) ? true : Boolean.parseBoolean(prefValue);

        lockTypeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View clicked) {
                lockInputHelper.passwordEditText.clearFocus();
                UiUtils.hideKeyboard(activityRef, lockInputHelper.passwordEditText);
                ListPopupWindow popup = new ListPopupWindow(LockSettingsActivity.this.activityRef);
                popup.setAdapter(adapter);
                popup.setModal(true);
                popup.setAnchorView(lockTypeButton);
                popup.setVerticalOffset(5);
                popup.setContentWidth(maxContentWidth);

                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the menu while the type is password runs showLayout again for
                        // the password layout, including when no item was chosen.
                        if (lockType == 3) {
                            lockInputHelper.showLayout(activityRef, false, lockType, false);
                        }
                    }
                });

                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adp, View view, int i, long l) {
                        popup.dismiss();
                        // The third item, password, is refused with a toast while prefs.g()
                        // returns false, and lockType and the inputs stay as they were.
                        if (i == 2 && !prefs.g()) {
                            AppToast.make(activityRef, R.string.please_go_to_settings_to_buy_this_feature, Toast.LENGTH_LONG).show2();
                            return;
                        }
                        lockType = i + 1;  //0-2 >> 1-3
                        // Switching type clears the input of the new type: the pattern view and
                        // patternInput, the PIN digits, or the password text. patternInput is also
                        // reset for password.
                        if (lockType == 1) {
                            PatternLockView patternView = lockInputHelper.patternView;
                            patternView.clearPattern();
                            lockInputHelper.patternInput = "";
                        } else if (lockType == 2) {
                            lockInputHelper.resetPin();
                        } else {
                            lockInputHelper.passwordEditText.setText("");
                            lockInputHelper.patternInput = "";
                        }
                        // Labels are updated before showLayout swaps the visible input for the
                        // chosen type.
                        updateLockTypeUi(lockType);
                        lockInputHelper.showLayout(activityRef, false, lockType, false);
                    }
                });

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {  // the activity window may already be gone
                            popup.show();
                            // A manual click has no tag, so while auto-show is on it passes false
                            // for show_lock_list_auto to prefs.p. The automatic click, tagged
                            // "auto", skips that write, and the tag is cleared after showing.
                            if (isAutoShow && clicked.getTag() == null) {
                                prefs.p("show_lock_list_auto", String.valueOf(false));
                            }
                            clicked.setTag(null);
                        } catch (WindowManager.BadTokenException ignore) {
                        }
                    }
                }, 0);
            }
        });

        // When auto-show is on, the type button is clicked once after onCreate returns, so the
        // menu opens without a tap.
        if (isAutoShow) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        lockTypeButton.setTag("auto"); // marks an automatic click
                        lockTypeButton.performClick();
                    } catch (Exception ignore) {
                    }
                }
            }, 0);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.info("LockSettingsActivity: onDestroy");
        // Clears the copy made by cloneCryptoHelper the same way as there; FileCipher.instance
        // itself is not touched.
        if (cryptoHelper != null) {
            cryptoHelper.key = null;
            cryptoHelper.cipher = null;
            cryptoHelper = null;
        }
        if (cleanupHelper != null) {
            cleanupHelper.cleanup();
        }
    }

    /**
     * Builds a FileCipher from the password and encrypts the fixed text
     * file_locker_cipher_plain_text. It passes the Base64 result to prefs.p as lock_pass_data and
     * makes the new cipher the shared instance. It then passes the type and, for a PIN, its length
     * to prefs.p and shows a toast on failure, or on success when asked. An empty password, a
     * failed encryption or an exception gives false.
     */
    public final boolean savePassword(String password, final int lockType, final boolean displaySuccessfulMessage) {
        boolean isOk;
        FileCipher cryptoHelper = null;
        String passData;
        if (TextUtils.isEmpty(password)) {
            isOk = false;
            Logger.error(LogTag.TAG + "savePassword: empty");
        } else {
            try {
                cryptoHelper = new FileCipher(password);
                // Encrypt a known text so the password can be checked later
                try {
                    // An encryption failure is logged and leaves passData null, which fails the
                    // save before the shared instance is replaced.
                    passData = Base64.encodeToString(cryptoHelper.encrypt(-1,
                            "file_locker_cipher_plain_text".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
                } catch (Exception e) {
                    Logger.error(FileCipher.TAG + "encryptString: " + e);
                    passData = null;
                }
                if (passData != null) {
                    prefs.p("lock_pass_data", passData);
                    // Same monitor as cloneCryptoHelper, so a copy made there sees either the old
                    // instance or the new one.
                    synchronized (FileCipher.class) {
                        FileCipher.instance = cryptoHelper;
                    }
                    isOk = true;
                    Logger.info(LogTag.TAG + "savePassword: ok");
                } else {
                    isOk = false;
                }
            } catch (Exception ex) {
                isOk = false;
                DebugLog.logError(new StringBuilder(), LogTag.TAG, "savePassword: error: ", ex);
            }

            // A saved cipher stays in use as the shared instance
            if (!isOk && cryptoHelper != null) {
                cryptoHelper.key = null;
                cryptoHelper.cipher = null;
            }
        }

        if (isOk) {
            // lock_pass_type and lock_pin_length reach prefs.p only after the check value and
            // shared cipher are in place, so a failed save passes neither.
            prefs.p("lock_pass_type", String.valueOf(lockType));
            if (lockType == 2) {
                // The PIN length is its character count; for example, "4821" gives "4".
                int pinLength = password.length();
                prefs.p("lock_pin_length", String.valueOf(pinLength));
            }
            if (displaySuccessfulMessage) {
                // runOnUiThread shows the toast at once on the UI thread, or posts it when called
                // from another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.change_lock_successfully, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = getApplicationContext();
                    int msg;
                    // The flag that asks for a success toast also picks the failure text. When
                    // true, the change-specific message is shown; otherwise a generic retry
                    // message is shown.
                    if (displaySuccessfulMessage) {
                        msg = R.string.change_password_failed_cannot_save_pass;
                    } else {
                        msg = R.string.error_please_try_again;
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return isOk;
    }

    @Override
    public final void onBackPressed() {
        Logger.info("LockSettingsActivity: onBackPressed");
        Intent intent = new Intent();
        intent.putExtra("is_first_setting", isFirstSetting);
        intent.putExtra("is_changed_locked_files", isChangedLockedFiles);
        // Back always reports RESULT_CANCELED with both extras, on first setup too.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {  //back button on action bar
        // android.R.id.home is the up arrow enabled in onCreate outside first setup, and it takes
        // the same path as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void updateLockTypeUi(int type) {
        // Only 1 and 2 have their own branches; any other value, such as 0 or 3, shows the
        // password texts. The trails row is visible only for pattern.
        if (type == 1) {  // pattern
            rememberNoticeText.setText(getResources().getString(
                    R.string.remember_this_ps_notice_text, getResources().getString(R.string.pattern).toLowerCase()));
            enterNoticeText.setText(isFirstSetting ? getResources().getString(R.string.draw_a_pattern) : getResources().getString(R.string.draw_new_pattern));
            lockTypeButton.setText(getResources().getString(R.string.pattern));
            trailsLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {  // pin
            rememberNoticeText.setText(getResources().getString(
                    R.string.remember_this_ps_notice_text, getResources().getString(R.string.pin)));
            String hint = getResources().getString(R.string.max_length_is_ps_digits, 20);
            hint = isFirstSetting ? getResources().getString(R.string.enter_a_pin_ps, hint) : getResources().getString(R.string.enter_new_pin_ps, hint);
            enterNoticeText.setText(hint);
            lockTypeButton.setText(getResources().getString(R.string.pin));
            trailsLayout.setVisibility(View.GONE);
        } else { // password
            rememberNoticeText.setText(getResources().getString(
                    R.string.remember_this_ps_notice_text, getResources().getString(R.string.password).toLowerCase()));
            enterNoticeText.setText(isFirstSetting ? getResources().getString(R.string.enter_a_password) : getResources().getString(R.string.enter_new_password));
            lockTypeButton.setText(getResources().getString(R.string.password));
            trailsLayout.setVisibility(View.GONE);
        }
    }
}
