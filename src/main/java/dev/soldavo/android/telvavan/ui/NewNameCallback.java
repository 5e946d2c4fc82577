/*
 * Renames the given file entry to the confirmed name by running a RenameTask on a newly started
 * thread, which keeps the work off the calling thread.
 */
package dev.soldavo.android.telvavan.ui;

import app.telvavan.actions.RenameTask;

import telvavan.model.FileEntry;

public final class NewNameCallback implements NameInputDialog.NameCallback {

    public final MainActivity activity;
    public final FileEntry task;

    public NewNameCallback(MainActivity activity, FileEntry task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onNameEntered(String name) {
        new Thread(new RenameTask(activity, task, name)).start();
    }

}
