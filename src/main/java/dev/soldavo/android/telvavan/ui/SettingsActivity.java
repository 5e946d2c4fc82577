/*
 * Settings screen that ties each settings row to a click handler, keeps its switches in step with
 * stored preferences and purchase flags, and offers paid features through an in-app billing
 * connection. onCreate wires the rows, registers preferenceObserver on AppConstants.PREFERENCE_URI
 * and starts BillingManager; the observer then reacts to per-key change URIs by updating the
 * banner, the admin switch, the lock type row, the ads switch and the folder switch. Purchases go
 * through startPurchase, which launches at once when products are loaded or else starts a
 * PurchaseWaitTask thread, and launchPurchase matches the requested id against the fetched product
 * list. onBackPressed reports whether the caller must reload or lock, based on child activity
 * results and changed display preferences, and onDestroy unregisters the observer and ends billing
 * and the banner.
 */
package dev.soldavo.android.telvavan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;


import app.ads.AdsLogTag;
import app.ads.BannerAdManager;
import app.ads.HideAdsHelper;
import app.telvavan.actions.BaseActivity;
import app.telvavan.actions.PurchaseClickListener;
import app.telvavan.actions.PurchaseWaitTask;
import app.telvavan.actions.ResetHideAdsListener;
import app.telvavan.actions.ThreadCancelListener;
import app.telvavan.actions.WatchAdClickListener;
import app.telvavan.ui.AppConstants;
import app.telvavan.ui.AppToast;
import app.telvavan.ui.AppUtils;
import app.telvavan.ui.DismissProgressRunnable;
import app.telvavan.ui.ProgressHelper;

import debug.DebugLog;
import logging.Logger;

import deviceadmin.DeviceAdminManager;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements BillingManager.PurchaseUpdateListener, AdsLogTag.Marker {

    public TextView lockTypeTextView;
    public Switch activateAdminSwitch;
    public TextView activateAdminNoteTextView;
    public Switch lockFolderSwitch;
    public TextView lockFolderNoteTextView;
    public View lockTypeDivider;
    public View lockTypeLayout;
    public Switch showAdsSwitch;

    public AlertDialog hideAdsDialog;
    public ProgressHelper progressHelper;
    public BannerAdManager bannerAdManager;
    /**
     * Self reference so anonymous listeners, the observer and the static startPurchase can reach
     * this activity's members.
     */
    public SettingsActivity context;
    public boolean adRewarded;
    public Handler handler;
    public DeviceAdminManager deviceAdminManager;

    public BillingManager billingManager;
    /**
     * Products from the billing connection: null until onSkusFetched and again after
     * stopBillingHelper or onCompleted, and launchPurchase treats null as unavailable. Volatile,
     * like productsLoaded, so writes are visible to the thread that startPurchase may start.
     */
    public volatile List<w1.i_2> productDetailsList;
    /**
     * True once loading has ended for any reason, whether products arrived, the connection failed
     * or it was stopped; startPurchase launches at once only while this is true.
     */
    public volatile boolean productsLoaded = false;
    /**
     * Copied from the result of request 102; when true, onBackPressed reports a reload without
     * comparing preferences.
     */
    public boolean changedLockedFiles = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE makes the system block screenshots and screen recording of this window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_settings);
        Logger.debug("SettingsActivity: onCreate");

        context = this;
        progressHelper = new ProgressHelper(this);
        handler = new Handler(getMainLooper());
        deviceAdminManager = new DeviceAdminManager(this);

        View backBtnLayout = findViewById(R.id.action_bar_back_btn_layout);
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lockTypeTextView = findViewById(R.id.set_lock_screen_current_tv);
        View setLockScreenView = findViewById(R.id.set_lock_screen_layout);
        setLockScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLockSettings(false);
            }
        });

        lockTypeDivider = findViewById(R.id.screen_lock_type_divider);
        lockTypeLayout = findViewById(R.id.screen_lock_type_layout);
        // The lock type row and its divider are shown only while prefs.g() is false; the observer
        // toggles the same pair when that flag changes later.
        if (prefs.g()) {
            lockTypeLayout.setVisibility(View.GONE);
            lockTypeDivider.setVisibility(View.GONE);
        } else {
            lockTypeLayout.setVisibility(View.VISIBLE);
            lockTypeDivider.setVisibility(View.VISIBLE);
        }
        lockTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prefs.g()) {
                    // Index 1 of BillingManager.featureIds is the product requested from this row;
                    // the admin row below uses index 0.
                    startPurchase(SettingsActivity.this, BillingManager.featureIds.get(1));
                }
            }
        });

        TextView activateAdminTitle = findViewById(R.id.activate_admin_title_tv);
        activateAdminTitle.setText(this.getResources().getString(R.string.prevent_uninstalling_ps,
                this.getResources().getString(R.string.app_name)));
        activateAdminSwitch = findViewById(R.id.activate_admin_switch);
        activateAdminNoteTextView = findViewById(R.id.activate_admin_3rd_tv);
        if (prefs.h()) {
            activateAdminNoteTextView.setVisibility(View.GONE);
        } else {
            activateAdminNoteTextView.setVisibility(View.VISIBLE);
        }
        activateAdminNoteTextView.setAlpha(0.8f);
        View activateAdminLayout = findViewById(R.id.activate_admin_layout);
        activateAdminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decision uses the live DevicePolicyManager state, not the switch. An active
                // admin is deactivated; otherwise activation is requested only when prefs.h() is
                // true, and a purchase is started first when it is not.
                if (deviceAdminManager.devicePolicyManager.isAdminActive(deviceAdminManager.adminComponent)) {
                    deviceAdminManager.deactivateAdmin();
                    activateAdminSwitch.setChecked(false);
                } else {
                    if (!prefs.h()) {
                        startPurchase(SettingsActivity.this, BillingManager.featureIds.get(0));
                    } else {
                        deviceAdminManager.requestActivateAdmin(SettingsActivity.this);
                    }
                }
            }
        });

        lockFolderSwitch = findViewById(R.id.lock_folder_switch);
        lockFolderNoteTextView = findViewById(R.id.lock_folder_3rd_tv);
        // The note under the folder switch starts hidden here and is only hidden again by the
        // observer, so it never becomes visible on this screen.
        lockFolderSwitch.setChecked(prefs.isLockFolderName());
        lockFolderNoteTextView.setVisibility(View.GONE);
        lockFolderNoteTextView.setAlpha(0.8f);
        View lockFolderLayout = findViewById(R.id.lock_folder_layout);
        lockFolderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked;
                // Flips the stored lock-folder flag, not the switch state, then mirrors the new
                // value on the switch.
                if (!prefs.isLockFolderName()) {
                    checked = true;
                } else {
                    checked = false;
                }
                prefs.setLockFolderName(checked);
                lockFolderSwitch.setChecked(checked);
            }
        });

        final Switch arrangeLockedItemOnTopSwitch = findViewById(R.id.arrange_locked_item_on_top_switch);
        arrangeLockedItemOnTopSwitch.setChecked(prefs.isArrangeLockedItemOnTop());
        View arrangeLockedItemOnTopLayout = findViewById(R.id.arrange_locked_item_on_top_layout);
        arrangeLockedItemOnTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for this row and the next two: negate the stored value, show it,
                // then pass it to prefs.p as the string "true" or "false" under the row's key.
                boolean checked = !prefs.isArrangeLockedItemOnTop();
                arrangeLockedItemOnTopSwitch.setChecked(checked);
                prefs.p("arrange_locked_item_on_top", Boolean.toString(checked));
            }
        });

        final Switch showHiddenNameSwitch = findViewById(R.id.show_hidden_name_switch);
        showHiddenNameSwitch.setChecked(prefs.isShowHiddenName());
        View showHiddenNameLayout = findViewById(R.id.show_hidden_name_layout);
        showHiddenNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = !prefs.isShowHiddenName();
                showHiddenNameSwitch.setChecked(checked);
                prefs.p("show_hidden_name", Boolean.toString(checked));
            }
        });

        final Switch showGoToBtnsSwitch = findViewById(R.id.show_go_to_buttons_switch);
        showGoToBtnsSwitch.setChecked(prefs.isShowGoToButtons());
        View showGoToBtnsLayout = findViewById(R.id.show_go_to_buttons_layout);
        showGoToBtnsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = !prefs.isShowGoToButtons();
                showGoToBtnsSwitch.setChecked(checked);
                prefs.p("show_go_to_buttons", Boolean.toString(checked));
            }
        });

        View aboutLayout = findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store app's developer page is tried first; if no activity can handle it,
                // startActivity throws and the web page is opened instead, and a second failure is
                // only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://developer?id=Example+Developer"));
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.debug("SettingsActivity: Open Example Developer 1: " + e);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                        startActivity(intent);
                    } catch (Exception e2) {
                        DebugLog.logError(new StringBuilder(), "SettingsActivity: ", "Open Example Developer 2: ", e2);
                    }
                }
            }
        });

        showAdsSwitch = findViewById(R.id.show_ads_switch);
        View showAdsLayout = findViewById(R.id.show_ads_layout);
        showAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With prefs.i() true and prefs.f() true the switch is turned off at once; with
                // prefs.i() true and prefs.f() false the hide-ads dialog is offered, at most one
                // at a time; with prefs.i() false the switch is turned on, Play Services are
                // checked and prefs.q(true) is called.
                if (prefs.i()) {
                    if(prefs.f()) {
                        showAdsSwitch.setChecked(false);
                        prefs.q(false);
                    } else {
                        if (hideAdsDialog == null || !hideAdsDialog.isShowing()) {
                            // A zero or negative stored value falls back to 12 hours, and the
                            // resulting number is what the watch-ad message shows and what the
                            // watch-ad listener receives.
                            int watchAdExtendHIde = prefs.a("hide_ads_hours_by_watch_ad");
                            if (watchAdExtendHIde <= 0) {
                                watchAdExtendHIde = 12;
                            }
                            PurchaseClickListener purchaseHandler = new PurchaseClickListener(SettingsActivity.this);
                            WatchAdClickListener watchAdHandler = new WatchAdClickListener(SettingsActivity.this, watchAdExtendHIde);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.hide_ads))
                                    .setCancelable(true);
                            // Despite its name, downloadedEnd holds the current time, compared
                            // against the stored expiration below.
                            long downloadedEnd = System.currentTimeMillis();
                            long downloadedStart = 0L;
                            try {
                                // An unparsable value leaves the start at 0, so any current time
                                // counts as expired.
                                downloadedStart = Long.parseLong(prefs.c("hide_ads_expiration_time"));
                            } catch (NumberFormatException e) {
                                // no valid expiration time stored: treat as expired
                            }
                            // Example: stored 1000 and now 5000 gives the expired message with
                            // Purchase and Watch ad buttons; a stored time later than now gives
                            // the yes/no purchase prompt, where No goes to ResetHideAdsListener.
                            if (downloadedEnd > downloadedStart) {
                                builder.setMessage(String.format(context.getString(R.string.purchase_to_hide_ads_within_ps_days_expired), Integer.valueOf(30))
                                        + "\n\n" + String.format(context.getString(R.string.watch_rewarded_ad_to_hide_ads_within_ps_hours), Integer.valueOf(watchAdExtendHIde)));
                                builder.setPositiveButton(R.string.purchase, purchaseHandler);
                                builder.setNeutralButton(R.string.watch_ad, watchAdHandler);
                            } else {
                                builder.setMessage(String.format(context.getString(R.string.purchase_to_hide_ads_within_ps_days_not_expired), Integer.valueOf(30)));
                                builder.setPositiveButton(R.string.yes, purchaseHandler);
                                builder.setNegativeButton(R.string.no, new ResetHideAdsListener(SettingsActivity.this));
                            }
                            hideAdsDialog = builder.create();
                            hideAdsDialog.show();
                        }
                    }
                } else {
                    showAdsSwitch.setChecked(true);
                    // Passes "false" for show_ads_guide_tip, the same key written after the guide
                    // toast at the end of onCreate.
                    prefs.p("show_ads_guide_tip", Boolean.toString(false));
                    AppUtils.checkPlayServices(context, true);
                    prefs.q(true);
                }
            }
        });

        // Labels and the admin switch are filled from current state before the observer is
        // registered, so later changes arrive as updates to an already correct screen.
        updateLockTypeLabel();
        refreshAdminSwitch();

        // notifyForDescendants is true, so change URIs nested under PREFERENCE_URI, carrying the
        // key and value as path segments, reach preferenceObserver; onDestroy unregisters it.
        context.getContentResolver().registerContentObserver(AppConstants.PREFERENCE_URI,
                true, preferenceObserver);

        initBillingHelper();
        bannerAdManager = new BannerAdManager(null);
        // checkAdsExpiration's result sets both the switch and whether the default banner loads
        // with ads.
        boolean showAds = HideAdsHelper.checkAdsExpiration(context, true, prefs);
        showAdsSwitch.setChecked(showAds);
        bannerAdManager.loadDefaultBanner(this, showAds);

        //show a guide tip for kicking show/hide ads feature
        if (prefs.isShowAdsGuideTip()) {
            // The tip shows only once because the flag is cleared straight after the toast.
            Toast.makeText(context, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
            prefs.p("show_ads_guide_tip", Boolean.toString(false));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("SettingsActivity: onResume");
        // Admin state is read again on every resume, since it may have changed while this activity
        // was paused.
        refreshAdminSwitch();
        try {
            if(billingManager != null) {
                w1.c billingClient = billingManager.billingClient;
                // Purchases are rechecked only when the client exists and its p() returns true;
                // any exception is logged, not rethrown.
                if (billingClient != null && billingClient.p()) {
                    billingManager.recheckPurchases("inapp", true, null);
                    billingManager.recheckPurchases("subs", false, null);
                }
            }
        } catch (Exception e) {
            Logger.info("SettingsActivity: onResume: recheckPurchases: " + e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.appendAndLog(new StringBuilder().append("SettingsActivity: ").append("onActivityResult: ")
                .append(requestCode).append(", ").append(resultCode).append(", "), data == null);
        // For request 102 the lock type label is refreshed whatever the result; only a non-null
        // data intent sets BaseActivity's activityResultReceived, clears isNeededToLock and copies
        // is_changed_locked_files.
        if (requestCode == 102) {
            updateLockTypeLabel();
            if (data != null) {
                activityResultReceived = true;
                isNeededToLock = false;
                changedLockedFiles = data.getBooleanExtra("is_changed_locked_files", false);
                DebugLog.appendAndLog(new StringBuilder().append("SettingsActivity: ")
                        .append("onActivityResult: changed_locked_files = "), changedLockedFiles);
            }
        } else if (requestCode == 103) {
            // For request 103 only RESULT_OK marks a result as received, but the admin switch is
            // refreshed either way; all other codes go to BaseActivity.
            if (resultCode == Activity.RESULT_OK) {
                activityResultReceived = true;
            }
            refreshAdminSwitch();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        // A reload is needed when locked files changed; otherwise current display preferences are
        // compared with the values passed in the launching intent.
        boolean needToReload = false;
        if (changedLockedFiles) {
            needToReload = true;
        } else if (getIntent() != null) {
            boolean arrangeLockedOnTop = prefs.isArrangeLockedItemOnTop();
            // A missing extra defaults to the negation of the current value, so it always counts
            // as changed. Example: showHiddenName is true and no extra was passed, so before is
            // false and a reload is reported.
            boolean arrangeLockedOnTopBefore = getIntent().getBooleanExtra("arrange_locked_item_on_top", !arrangeLockedOnTop);
            boolean showHiddenName = prefs.isShowHiddenName();
            boolean showHiddenNameBefore = getIntent().getBooleanExtra("show_hidden_name", !showHiddenName);
            needToReload = arrangeLockedOnTop != arrangeLockedOnTopBefore
                    || showHiddenName != showHiddenNameBefore;
        }
        Intent response = new Intent();
        response.putExtra("is_needed_to_reload", needToReload);
        response.putExtra("is_needed_to_lock", isNeededToLock);
        // The result code is always RESULT_CANCELED; the caller must read the extras, not the
        // code.
        setResult(Activity.RESULT_CANCELED, response);
        DebugLog.appendAndLog(new StringBuilder().append("SettingsActivity: ").append("onBackPressed: ")
                .append(needToReload).append(", ").append(changedLockedFiles).append(", "), isNeededToLock);
        super.onBackPressed();
    }

    /**
     * Uses activateAdminSwitch, so it is only valid after onCreate has found the views. When admin
     * is inactive it also calls setReceiverEnabled(context, false).
     */
    public final void refreshAdminSwitch() {
        if (deviceAdminManager.devicePolicyManager.isAdminActive(deviceAdminManager.adminComponent)) {
            activateAdminSwitch.setChecked(true);
        } else {
            activateAdminSwitch.setChecked(false);
            deviceAdminManager.setReceiverEnabled(context, false);
        }
    }

    public final void updateLockTypeLabel() {
        // prefs.b() value 1 shows pattern and 2 shows PIN; any other value, 3 included, shows
        // password.
        int type = prefs.b();
        if (type == 1){
            lockTypeTextView.setText(R.string.pattern);
        } else if (type == 2) {
            lockTypeTextView.setText(R.string.pin);
        } else {
            lockTypeTextView.setText(R.string.password);
        }
    }

    /**
     * Handler() with no argument binds to the looper of the constructing thread, here the main
     * thread that creates the activity, so onChange runs there.
     */
    public ContentObserver preferenceObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The key is path segment index 2 and, for show_ads, the new value is index 3.
            // Example: segments [x, y, show_ads, false] clear the banner.
            if(uri.getPathSegments().get(2).equals("show_ads")) {
                boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
                if(bannerAdManager != null) {
                    if(showAds) {
                        bannerAdManager.loadDefaultBanner(SettingsActivity.this, true);
                    } else {
                        bannerAdManager.clear();
                    }
                }
            } else if (uri.getPathSegments().get(2).equals("is_purchased_prevent_uninstall")) {
                boolean featurePurchased = prefs.h();
                Logger.debug("SettingsActivity: onChange: isPurchasedPreventUninstall: " + featurePurchased);
                if (featurePurchased) {
                    activateAdminNoteTextView.setVisibility(View.GONE);
                } else {
                    activateAdminNoteTextView.setVisibility(View.VISIBLE);
                }
                if (featurePurchased) {
                    // Activation is posted to run after onChange returns, not inside the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deviceAdminManager.requestActivateAdmin(SettingsActivity.this);
                        }
                    });
                } else {
                    // Losing the prefs.h() flag deactivates admin at once and unchecks the switch.
                    deviceAdminManager.deactivateAdmin();
                    activateAdminSwitch.setChecked(false);
                }
            } else if (uri.getPathSegments().get(2).equals("is_purchased_password_lock_type")) {
                boolean featurePurchased = prefs.g();
                Logger.debug("SettingsActivity: onChange: isPurchasedPasswordLockType: " + featurePurchased);
                if (featurePurchased) {
                    lockTypeLayout.setVisibility(View.GONE);
                    lockTypeDivider.setVisibility(View.GONE);
                    // Once prefs.g() turns true the row is hidden and lock settings are opened via
                    // the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLockSettings(false);
                        }
                    });
                } else {
                    lockTypeLayout.setVisibility(View.VISIBLE);
                    lockTypeDivider.setVisibility(View.VISIBLE);
                }
                // When prefs.g() is false and the lock type is 3, lock_pass_type is reset to -1,
                // lock_pass_data is emptied and the screen is closed.
                if (!featurePurchased && prefs.b() == 3) {
                    prefs.p("lock_pass_type", String.valueOf(-1));
                    prefs.p("lock_pass_data", "");
                    finish();
                }
            } else if (uri.getPathSegments().get(2).equals("is_purchased_hide_ads")) {
                boolean featurePurchased = prefs.f();
                Logger.info("SettingsActivity: onChange: isPurchasedHideAds: " + featurePurchased);
                if (featurePurchased) {
                    showAdsSwitch.setChecked(false);
                    prefs.q(false);
                } else {
                    // When the hide-ads flag is off, the switch is only turned on if
                    // checkAdsExpiration returns true; this branch never turns it off.
                    if (HideAdsHelper.checkAdsExpiration(context, true, prefs)) {
                        showAdsSwitch.setChecked(true);
                    }
                }
            } else if (uri.getPathSegments().get(2).equals("is_purchased_lock_folder_name")) {
                // This branch ignores the value in the URI and always turns lock-folder naming on.
                Logger.info("SettingsActivity: onChange: isPurchasedLockFolderName: true");
                lockFolderSwitch.setChecked(true);
                lockFolderNoteTextView.setVisibility(View.GONE);
                prefs.setLockFolderName(true);
            }
        }
    };

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner is reloaded only when the orientation differs from the one the manager
        // recorded and a banner had already loaded, with prefs.i() as the show-ads argument.
        if(bannerAdManager != null && bannerAdManager.orientation != newConfig.orientation) {
            Logger.debug("SettingsActivity: onConfigurationChanged");
            if(bannerAdManager.loaded) {
                bannerAdManager.loadDefaultBanner(SettingsActivity.this, prefs.i());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("SettingsActivity: onDestroy");
        // Setting the observer to null keeps a repeated call from unregistering it twice.
        if (preferenceObserver != null) {
            getContentResolver().unregisterContentObserver(preferenceObserver);
            preferenceObserver = null;
        }
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        // An open dialog is dismissed so its window does not outlive the activity.
        if (hideAdsDialog != null && hideAdsDialog.isShowing()) {
            hideAdsDialog.dismiss();
        }
        stopBillingHelper();
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    /**
     * Returns early when featureInAppDetails is empty, leaving billingManager and the product
     * fields as they were.
     */
    public final void initBillingHelper() {
        ArrayList inAppFeatureList = BillingManager.featureInAppDetails;
        if(inAppFeatureList.size() < 1) {
            return;
        }
        try {
            // Product state is reset before connecting so a purchase waits for the new
            // onSkusFetched; if construction or startConnection throws, productsLoaded turns true
            // with a null list, and launchPurchase then reports unavailable instead of waiting.
            productDetailsList = null;
            productsLoaded = false;
            billingManager = new BillingManager(context, "SettingsActivity: ", SettingsActivity.this);
            billingManager.startConnection(inAppFeatureList, null, null, null);
        } catch (Exception e) {
            productsLoaded = true;
            Logger.info("SettingsActivity: initBillingHelper: " + e);
        }
    }

    /**
     * Leaves productsLoaded true with a null list, so a later launchPurchase reports unavailable
     * and restarts billing rather than waiting.
     */
    public final void stopBillingHelper() {
        try {
            productDetailsList = null;
            productsLoaded = true;
            if (billingManager != null) {
                billingManager.endConnection();
                billingManager = null;
            }
        } catch (Exception e) {
            Logger.info("SettingsActivity: stopBillingHelper: " + e);
        }
    }

    @Override
    public final void onSkusFetched(List<w1.i_2> skuDetailList) {
        Logger.debug("SettingsActivity: " + "onProductsLoaded:" + skuDetailList.size());
        productDetailsList = skuDetailList;
        productsLoaded = true;
        //recheck status
        try {
            if(billingManager != null) {
                billingManager.recheckPurchases("inapp", true, null);
                billingManager.recheckPurchases("subs", false, null);
            }
        } catch (Exception e) {
            Logger.info("SettingsActivity: onProductsLoaded: recheckPurchases: " + e);
        }
    }

    @Override
    public final void onCompleted() {
        Logger.debug("SettingsActivity: " + "onFinishActivityNeeded");
        productDetailsList = null;
        productsLoaded = true;
    }

    /**
     * Static so it can be called with an explicit activity from listeners. When products are not
     * loaded, a PurchaseWaitTask thread is started and the progress gets a ThreadCancelListener
     * tied to that thread; launchPurchase dismisses the progress in both cases.
     */
    public static void startPurchase(SettingsActivity activity, String purchaseId) {
        String purchaseStatus = activity.context.getString(R.string.please_wait);
        if (activity.productsLoaded) {
            Logger.debug("SettingsActivity: startPurchase: launchPurchase");
            activity.progressHelper.showProgress(purchaseStatus, true, null);
            activity.launchPurchase(purchaseId);
        } else {
            Thread waitTask = new Thread(new PurchaseWaitTask(activity, purchaseId));
            activity.progressHelper.showProgress(purchaseStatus, true,
                    new ThreadCancelListener(waitTask));
            waitTask.start();
        }
    }

    public final void launchPurchase(String purchaseId) {
        // With no list, the progress is dismissed and billing is stopped and started again so a
        // later tap can find products.
        if (productDetailsList == null) {
            Logger.debug("SettingsActivity: launchPurchase: detail list is null");
            AppToast.makeText(context,
                    context.getResources().getString(R.string.donate_unavailable_now),
                    Toast.LENGTH_SHORT).show2();
            progressHelper.dismissProgress();
            stopBillingHelper();
            initBillingHelper();
            return;
        }
        boolean exist = false;
        // The first product whose c equals purchaseId is launched, provided billingManager exists;
        // no match or a null manager leaves exist false and shows the unavailable toast.
        for (final w1.i_2 d : productDetailsList) {
            if (purchaseId.equals(d.c)) {
                if (billingManager != null) {
                    exist = true;
                    billingManager.launchPurchaseFlow(this, d);
                    break;
                }
            }
        }
        if (!exist) {
            AppToast.makeText(context,
                    context.getResources().getString(R.string.donate_unavailable_now),
                    Toast.LENGTH_SHORT).show2();
        }

        // keep the progress a little longer when the purchase flow was launched
        long delay = exist ? 1000L : 0L;
        // Example: a launched flow dismisses the progress after 1000 ms; otherwise a 0 ms delay
        // dismisses it on the handler's next pass.
        progressHelper.handler.postDelayed(new DismissProgressRunnable(progressHelper), delay);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes through onBackPressed, so the same reload and lock extras are
            // set as for the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
