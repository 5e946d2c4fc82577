/*
 * Dialog button handler that opens the system screen for granting this app access to all files,
 * selected by its package name.
 */
package app.telvavan.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import dev.soldavo.android.telvavan.R;

public final class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public StoragePermissionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            // Request code 99 marks this return in onActivityResult and differs from the 100 used
            // by AppSettingsClickListener.
            this.activity.startActivityForResult(intent, 99);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, R.string.error_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }
}
