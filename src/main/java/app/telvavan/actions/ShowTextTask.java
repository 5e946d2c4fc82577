/*
 * Sets the cleanup helper's message view to the given text and makes it visible; nothing happens
 * when owner.dialog is null.
 */
package app.telvavan.actions;

import android.view.View;

public final class ShowTextTask implements Runnable {
    public final LockCleanupHelper owner;
    public final String text;

    public ShowTextTask(LockCleanupHelper owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        if (owner.dialog != null) {
            owner.messageView.setText(text);
            owner.messageView.setVisibility(View.VISIBLE);
        }
    }
}
