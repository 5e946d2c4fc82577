/*
 * Unlocks one folder on a new thread when the dialog button is clicked. For the duration, the
 * shared TelvaVan is marked not idle and the activity is marked processing. Messages and progress
 * from lockUnlockFolder go to the progress view. Each completion callback posts an
 * UnlockResultRunnable, which opens the folder or shows an error toast.
 */
package app.telvavan.actions;

import android.content.DialogInterface;

import dev.soldavo.android.telvavan.ui.MainActivity;

import java.io.File;

public final class UnlockFolderClickListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final File file;

        public UnlockFolderClickListener(MainActivity activity, File file) {
            this.activity = activity;
            this.file = file;
        }


        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    activity.telvaVan.setIdle(false);
                    activity.setProcessing(true);

                    // Unlocks with subfolders included and a null entry. The third flag is true
                    // here, while UnlockTask passes false.
                    activity.lockUnlockFolder(true, true, true, null, file, new FileProgressListener() {

                        @Override
                        public void onMessage(String message, boolean running, boolean error) {
                            ProgressView pv = activity.progressView;
                            pv.showMessage(activity.telvaVan, message, running, error);
                        }

                        @Override
                        public void onProgress(long total, long progress, String path) {
                            activity.progressView.updateProgress(total, progress, path);
                        }

                        @Override
                        public void onFileComplete(File file, boolean canceled, boolean decrypted, boolean encrypted) {
                            // The decrypted flag decides success, and the callback's own file
                            // parameter, not the field, is what gets opened or named.
                            activity.runOnUiThread(new UnlockResultRunnable(UnlockFolderClickListener.this, decrypted, file));
                        }
                    });
                    // Flags are cleared on this worker thread once lockUnlockFolder returns.
                    activity.setProcessing(false);
                    activity.telvaVan.setIdle(true);
                }
            }).start();
        }
    }
