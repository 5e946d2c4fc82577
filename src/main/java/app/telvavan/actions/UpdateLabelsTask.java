/*
 * Writes title, subtitle and detail into the three label views of a LockCleanupHelper when run.
 */
package app.telvavan.actions;

public final class UpdateLabelsTask implements Runnable {
    public final LockCleanupHelper owner;
    public final String title;
    public final String subtitle;
    public final String detail;

    public UpdateLabelsTask(LockCleanupHelper owner, String title, String subtitle, String detail) {
        this.owner = owner;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    @Override
    public final void run() {
        // With no dialog, none of the three labels change; otherwise all three are set together.
        if (owner.dialog != null) {
            owner.titleView.setText(title);
            owner.subtitleView.setText(subtitle);
            owner.detailView.setText(detail);
        }
    }
}
