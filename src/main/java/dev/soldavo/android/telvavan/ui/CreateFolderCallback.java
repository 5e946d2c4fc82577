/*
 * Creates a folder with the entered name inside the activity's current folder. On success the file
 * list is refreshed, and on failure a short toast names the folder that could not be made.
 */
package dev.soldavo.android.telvavan.ui;

import android.widget.Toast;

import app.filelock.FileUtils;

import app.telvavan.ui.AppToast;

import dev.soldavo.android.telvavan.R;

import java.io.File;

public final class CreateFolderCallback implements NameInputDialog.NameCallback {

    public final MainActivity activity;

    public CreateFolderCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNameEntered(String name) {
        final MainActivity activity = this.activity;

        // createDirectory receives the card root path along with the target. A false return sends
        // control to the error toast instead of a refresh.
        if (FileUtils.createDirectory(activity, activity.sdCardRootPath,
                new File(activity.currentFolder, name))) {
            activity.refreshFileList(false, true);

        } else {
            AppToast.makeText(activity.appContext,
                    activity.appContext.getString(R.string.could_not_create_folder_ps, name),
                    Toast.LENGTH_SHORT).show2();
        }
    }
}
