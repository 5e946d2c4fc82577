/*
 * Dialog button handler that opens the system app-details settings screen for this app and then
 * closes the dialog.
 */
package app.telvavan.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public AppSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI built from the activity's own package name selects which app's details are
        // shown.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Request code 100 lets the activity recognise this return in onActivityResult.
        activity.startActivityForResult(intent, 100);
        dialog.dismiss();
    }
}
