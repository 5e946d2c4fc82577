/*
 * Handles the result of a folder unlock. On success it opens the folder through the owning
 * listener's activity; otherwise it shows a short toast naming the folder that could not be
 * unlocked.
 */
package app.telvavan.actions;

import android.widget.Toast;

import app.telvavan.ui.AppToast;
import dev.soldavo.android.telvavan.R;

import java.io.File;

public final class UnlockResultRunnable implements Runnable {

    public final UnlockFolderClickListener owner;
    public final boolean success;
    public final File file;

    public UnlockResultRunnable(UnlockFolderClickListener owner, boolean success, File file) {
        this.owner = owner;
        this.success = success;
        this.file = file;
    }

    @Override
    public void run() {
        if (success) {
            // The openFolder flags are passed exactly as they stand.
            owner.activity.openFolder(file, false, false, true);
        } else {
            AppToast.makeText(owner.activity.context, owner.activity.context.getString(R.string.could_not_unlock_folder_name_ps, file.getName()), Toast.LENGTH_SHORT).show2();
        }
    }
}
