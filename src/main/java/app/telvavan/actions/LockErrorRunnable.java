/*
 * Shows a short toast saying a folder could not be unlocked or locked, choosing the message by the
 * unlock flag and inserting the folder's file name. The context comes from the owning
 * LockFolderClickListener's activity.
 */
package app.telvavan.actions;

import android.widget.Toast;

import app.telvavan.ui.AppToast;
import dev.soldavo.android.telvavan.R;

import java.io.File;

public final class LockErrorRunnable implements Runnable {
        public final LockFolderClickListener owner;
        public final boolean unlock;
        public final File file;

        public LockErrorRunnable(LockFolderClickListener owner, boolean unlock, File file) {
            this.owner = owner;
            this.unlock = unlock;
            this.file = file;
        }

        @Override
        public void run() {
            String text;
            // A true flag picks the unlock message; otherwise the lock message is used.
            if (unlock) {
                text = owner.activity.context.getString(R.string.could_not_unlock_folder_name_ps, file.getName());
            } else {
                text = owner.activity.context.getString(R.string.could_not_lock_folder_name_ps, file.getName());
            }
            AppToast.makeText(owner.activity.context, text, Toast.LENGTH_SHORT).show2();
        }
    }
