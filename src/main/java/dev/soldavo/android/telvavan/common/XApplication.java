/*
 * Runs upgrade steps when the application process starts, and tracks whether the app is in the
 * background. onCreate compares the value prefs.a returns for "version_code" with the installed
 * package's version code. It stores the newer code, then runs each block whose threshold is above
 * the old code and at or below the new one.
 */
package dev.soldavo.android.telvavan.common;

import debug.DebugLog;

import android.content.Context;
import android.text.TextUtils;


import app.filelock.FileUtils;
import app.filelock.LockedFileDatabase;

import dev.soldavo.android.telvavan.ads.AdsApplication;

import telvavan.model.FileEntry;

import java.io.File;
import java.util.ArrayList;

import logging.Logger;

public class XApplication extends AdsApplication {

    /**
     * Starts false, so the process counts as foreground until the first background callback.
     */
    public boolean inBackground = false;

    @Override
    public final void onMovedToBackground() {
        Logger.info("XApplication:onStop: moved to background");
        inBackground = true;
    }

    @Override
    public final void onResume() {
        Logger.info("XApplication:onResume: moved to foreground");
        inBackground = false;
    }
    private static final int NO_FLAGS = 0;
    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info("XApplication:onCreate");
        Context context = getApplicationContext();

        int oldVersionCode = prefs.a("version_code");
        // If the package lookup throws, the catch leaves this 26 in place and logs it.
        int newVersionCode = 26;
        try {
            newVersionCode = context.getPackageManager().
                    getPackageInfo(getPackageName(), NO_FLAGS).versionCode;
        } catch (Exception e) {
            Logger.error("XApplication:onCreate: get app version failed: 26, " + e);
        }
        Logger.info("XApplication:onCreate: update version: " + oldVersionCode + ">" + newVersionCode);

        // The stored code is rewritten only on an upgrade, but the blocks below compare the same
        // two local values either way.
        if (oldVersionCode < newVersionCode) {
            // save new version code
            prefs.p("version_code", Integer.toString(newVersionCode));
            Logger.info("XApplication:onCreate: updated app");
        }

        // locked files get a leading dot in their names
        if (oldVersionCode < 3
                && newVersionCode >= 3) {
            // Only rows whose path ends in ".file_locker" are renamed, each within its parent
            // folder, so a name N becomes ".N". A rename that throws is logged and the loop goes
            // on.
            LockedFileDatabase db = new LockedFileDatabase(context);

            ArrayList<FileEntry> list = db.getFiles("path LIKE '%.file_locker'",
                    null);

            Logger.info(DebugLog.newBuilder("XApplication:", "onCreate: renaming locked files: ").append(list.size()).toString());
            for (FileEntry file : list) {
                String parentPath = file.parentPath + "/";
                String oldName = file.getName();
                String newName = DebugLog.newBuilder(".").append(file.getName()).toString();
                try {
                    new File(parentPath + oldName).renameTo(new File(parentPath + newName));
                } catch (Exception e) {
                    DebugLog.logError(new StringBuilder(), FileUtils.LOG_TAG, "renameFile: ", e);
                }
            }
        }


        // Each block runs only when the upgrade crosses its threshold. Going from 5 to 12 runs the
        // 7 and 11 blocks and skips 3, 14, 21 and 23.
        if (oldVersionCode < 7
                && newVersionCode >= 7) {
            prefs.p("show_guide_tip", Boolean.toString(true));
        }

        if (oldVersionCode < 11
                && newVersionCode >= 11) {
            prefs.p("show_guide_tip", Boolean.toString(true));
        }

        if (oldVersionCode < 14
                && newVersionCode >= 14) {
            // Ads keys are set only when "purchased_donate" is missing, empty or not "true",
            // checked without regard to case.
            String purchased = prefs.c("purchased_donate");
            boolean disableAds = !TextUtils.isEmpty(purchased)
                    && Boolean.parseBoolean(purchased);
            // not purchase yet
            if (!disableAds) {
                prefs.p("show_ads_guide_tip", Boolean.toString(true));
                prefs.q(true);
            }
        }

        if (oldVersionCode < 21
                && newVersionCode >= 21) {
            prefs.p("show_ads_guide_tip", Boolean.toString(true));
        }

        if (oldVersionCode < 23
                && newVersionCode >= 23) {
            prefs.p("show_guide_tip", Boolean.toString(true));
        }
    }

}
