/*
 * Unchecks the settings screen's show-ads switch and calls prefs.q(false) when the dialog button
 * is clicked, whichever button it was.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

import dev.soldavo.android.telvavan.ui.SettingsActivity;

public final class ResetHideAdsListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public ResetHideAdsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showAdsSwitch.setChecked(false);
        activity.prefs.q(false);
    }
}
