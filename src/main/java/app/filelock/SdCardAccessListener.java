/*
 * Dialog click handler that opens the system folder picker so the user can grant access to a
 * storage volume, then dismisses the dialog. The picker's result returns to the activity's
 * onActivityResult with request code 106.
 */
package app.filelock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import debug.DebugLog;

public final class SdCardAccessListener implements DialogInterface.OnClickListener {
    public final String initialPath;
    public final Activity activity;

    public SdCardAccessListener(Activity activity, String initialPath) {
        this.initialPath = initialPath;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // The initial-location extra is only read from API 26 onward; older versions open the
        // picker at its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Default start is the primary volume root; '%3A' is the URL-encoded ':' in the
                // document id.
                String uriString = "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A";
                if (!TextUtils.isEmpty(this.initialPath)) {
                    // A non-empty name from initialPath, slashes removed, replaces "primary" as
                    // the volume id in both parts.
                    String rootPath = FileUtils.getFileName(this.initialPath).replace("/", "");
                    if (!TextUtils.isEmpty(rootPath)) {
                        uriString = "content://com.android.externalstorage.documents/tree/" + rootPath + "%3A/document/" + rootPath + "%3A";
                    }
                }
                Uri initialUri = Uri.parse(uriString);
                intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
            } catch (Exception e) {
                DebugLog.logError(new StringBuilder(), FileUtils.LOG_TAG, "requestSdCardAccessPermissionQ: init uri error: ", e);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.activity.startActivityForResult(intent, 106);
        dialog.dismiss();
    }
}
