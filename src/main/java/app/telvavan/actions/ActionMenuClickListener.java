/*
 * Handles a tap in the action menu list. It closes the menu dialog and maps the tapped row to a
 * string resource id. That id either toggles the folder name lock or opens a rename dialog for the
 * selected item, wired to a NewNameCallback for that entry.
 */
package app.telvavan.actions;

import android.view.View;
import android.widget.AdapterView;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;
import dev.soldavo.android.telvavan.ui.NameInputDialog;
import dev.soldavo.android.telvavan.ui.NewNameCallback;

import telvavan.model.FileEntry;
import telvavan.model.ItemWrapper;

import java.util.ArrayList;

public final class ActionMenuClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    /**
     * String resource ids, one per menu row, in row order, so the tapped position indexes straight
     * into this list.
     */
    public final ArrayList menuIds;

    public ActionMenuClickListener(MainActivity activity, ArrayList menuIds) {
        this.activity = activity;
        this.menuIds = menuIds;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        activity.actionMenuDialog.dismiss();
        final int v = (Integer) menuIds.get(position);
        if (v == R.string.unlock_folder_name) {
            MainActivity.toggleFolderNameLock(activity, true);
        } else if (v == R.string.lock_folder_name) {
            MainActivity.toggleFolderNameLock(activity, false);
        } else if (v == R.string.rename) {
            String oldName;
            // Takes the first value the selection map yields, so rename needs at least one
            // selected item; with an empty map next() throws.
            ItemWrapper wrapper = (ItemWrapper) activity.selectedItems.values().iterator().next();
            FileEntry entry = wrapper.entry;
            String dir = entry.parentPath;
            // The real name is shown unless the entry is locked and its password has not failed;
            // in that case the alias is used.
            if (!entry.locked || entry.passwordFailed) {
                oldName = entry.getName();
            } else {
                oldName = entry.getAlias();
            }

            // Closes any rename dialog still showing, so only one is open when the field is
            // replaced.
            if (activity.renameDialog != null && activity.renameDialog.isShowing()) {
                activity.renameDialog.dismiss();
            }
            activity.renameDialog = NameInputDialog.createNameDialog(activity.thisActivity, entry.file ? R.string.rename_file : R.string.rename_folder,
                    R.string.rename, oldName, dir, entry.file, new NewNameCallback(activity, entry));
        }
    }
}
