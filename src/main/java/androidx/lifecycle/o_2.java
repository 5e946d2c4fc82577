/*
 * Reads and writes string settings as rows of a content provider, one row per key, each row
 * addressed by the preference URI with the key appended. Every typed getter goes through c, which
 * queries the row's value column. Every setter goes through p, which updates the row and inserts
 * it when no row matched. Numbers and flags are parsed from the stored text, so an unset or
 * malformed key reads as -1 or false instead of failing.
 */
package androidx.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.telvavan.ui.AppConstants;

/**
 * The app's preference store: string values in XProvider's preference table, reached through
 * {@link AppConstants#PREFERENCE_URI}. Each write notifies observers of that URI with the key and
 * the value.
 */
public final class o_2 {
    private final ContentResolver resolver;

    public o_2(int unused, Context context) {
        // Only the application context's resolver is kept, so the passed screen is not retained;
        // the int argument is ignored.
        this.resolver = context.getApplicationContext().getContentResolver();
    }

    /** The stored value, or null when the key is unset. */
    public final String c(String key) {
        Uri uri = Uri.withAppendedPath(AppConstants.PREFERENCE_URI, key);
        // Try-with-resources closes the cursor on every path, and it skips the close when the
        // query returned null.
        try (Cursor cursor = resolver.query(uri, new String[]{"value"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public final void p(String key, String value) {
        Uri uri = Uri.withAppendedPath(AppConstants.PREFERENCE_URI, key);
        ContentValues values = new ContentValues();
        values.put("_key", key);
        values.put("value", value);
        // update reports how many rows it changed; 0 means the key has no row yet, so the first p
        // of a key inserts and later ones overwrite.
        if (resolver.update(uri, values, null, null) == 0) {
            resolver.insert(uri, values);
        }
    }

    /** The stored integer, or -1 when the key is unset or not a number. */
    public final int a(String key) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so an unset key lands in
            // the catch just like text such as "abc".
            return Integer.parseInt(c(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean flag(String key) {
        // Boolean.parseBoolean is true only for "true" in any case, so an unset key or any other
        // text reads false.
        return Boolean.parseBoolean(c(key));
    }

    /** The lock type: 1 pattern, 2 PIN, 3 password, -1 none. */
    public final int b() {
        return a("lock_pass_type");
    }

    public final boolean isArrangeLockedItemOnTop() {
        return flag("arrange_locked_item_on_top");
    }

    public final boolean isLockFolderName() {
        return flag("lock_folder_name");
    }

    public final boolean f() {
        return flag("is_purchased_hide_ads");
    }

    public final boolean g() {
        return flag("is_purchased_password_lock_type");
    }

    public final boolean h() {
        return flag("is_purchased_prevent_uninstall");
    }

    public final boolean i() {
        return flag("show_ads");
    }

    public final boolean isShowAdsGuideTip() {
        return flag("show_ads_guide_tip");
    }

    public final boolean isShowGoToButtons() {
        return flag("show_go_to_buttons");
    }

    public final boolean isShowHiddenName() {
        return flag("show_hidden_name");
    }

    public final void setLockFolderName(boolean value) {
        p("lock_folder_name", Boolean.toString(value));
    }

    public final void q(boolean value) {
        p("show_ads", Boolean.toString(value));
    }
}
