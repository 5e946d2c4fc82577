/*
 * Decides what a tap on one list row does, based on its FileEntry. A folder is handed to
 * MainActivity.openFolder, and an unlocked file goes straight to open. A locked file is first
 * processed by FileOpTask on a new thread into a copy under the app's files folder. open serves
 * both file paths and turns a File into a content URI for an external viewer.
 */
package dev.soldavo.android.telvavan.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.filelock.FileUtils;
import app.telvavan.actions.FileOpTask;
import app.telvavan.actions.FileProgressListener;

import dev.soldavo.android.telvavan.R;

import telvavan.model.FileEntry;

import java.io.File;

/**
 * A tap on a row: a folder row opens that folder, keeping the current one in the back history. An
 * unlocked file opens in a viewer; a locked file is first decrypted to a temporary file in the
 * app's files folder, which is removed when the viewer returns (request 105).
 */
public final class FileItemClickListener implements View.OnClickListener {
    public final MainActivity.FileListAdapter adapter;
    public final FileEntry fileItem;

    public FileItemClickListener(MainActivity.FileListAdapter adapter, FileEntry fileItem) {
        this.adapter = adapter;
        this.fileItem = fileItem;
    }

    @Override
    public void onClick(View v) {
        final MainActivity activity = adapter.getActivity();
        if (!fileItem.file) {
            activity.openFolder(fileItem.path, true, true);
        } else if (!fileItem.locked) {
            open(activity, new File(fileItem.path));
        } else {
            // The copy is named by resolveName with the activity's fileCrypter and is placed
            // directly in getFilesDir().
            String outputPath = new File(activity.getFilesDir(), fileItem.resolveName(activity.appContext, activity.fileCrypter)).getPath();
            new Thread(new FileOpTask(activity, fileItem, outputPath, new FileProgressListener() {
                @Override
                public void onProgress(long transferredLength, long totalLength, String message) {
                }

                @Override
                public void onMessage(String message, boolean canceled, boolean cannotCancel) {
                }

                @Override
                public void onFileComplete(File file, boolean isAdd, boolean refresh, boolean toDefaultMode) {
                    // open runs only when the task reports refresh; otherwise nothing is shown,
                    // since the progress callbacks above are empty.
                    if (refresh) {
                        open(activity, file);
                    }
                }
            })).start();
        }
    }

    static void open(MainActivity activity, File file) {
        try {
            // FileProvider needs the authority to match the provider declared in the manifest and
            // the file to lie inside one of its configured paths; otherwise it throws, and the
            // catch below shows the error.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = FileUtils.getMimeType(FileUtils.getExtension(file.getName(), false));
            intent.setDataAndType(uri, type != null ? type : "*/*");
            // Without this grant, the viewer could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, 105);
        } catch (Exception e) {
            Log.e("app_vault", "FileItemClickListener: open: " + e);
            Toast.makeText(activity.appContext, String.format(activity.getResources().getString(R.string.ps_error_please_try_again), e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
