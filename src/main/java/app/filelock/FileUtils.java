/*
 * Copies, moves, renames, deletes and writes files, picks icons and thumbnails, and builds locked
 * and unlocked file names. Where these operations fail on a plain path, or for paths under the
 * removable-storage root, they fall back to the Storage Access Framework. getSdCardFile turns such
 * a path into a DocumentFile using the first persisted tree permission. The removable root comes
 * from the caller or from slot 1 of getStorageRoots, and every fallback is skipped while
 * AppUtils.sdCardAccessDisabled() is true. getThumbnail also opens ".file_locker" files and reads
 * their header to recover the original name and an encrypted embedded thumbnail.
 */
package app.filelock;

import app.telvavan.actions.BaseActivity;
import app.telvavan.actions.LockCleanupHelper;
import app.telvavan.actions.ShowTextTask;
import app.telvavan.ui.AppUtils;
import app.lock.FileCipher;
import debug.DebugLog;
import logging.Logger;
import telvavan.model.FileEntry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Size;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;

/**
 * Every member is static, so the class is used only through its static methods and holds no state
 * of its own.
 */
public final class FileUtils {

    /**
     * Prefix for this class's log messages. getThumbnail's header parsing logs under TelvaVan.TAG
     * instead.
     */
    public static final String LOG_TAG = DebugLog.tag(FileUtils.class, new StringBuilder(), ": ");

    /**
     * Creates one directory level. mkdir is tried first; only if it fails and dirFile lies under
     * the SD root is the directory created as a document inside its existing parent. Because
     * getSdCardFile is called with create=false, a missing parent makes both paths fail and false
     * is returned.
     */
    public static boolean createDirectory(@NonNull final MainActivity context,
                                          final @Nullable String extRoot,
                                          @NonNull final File dirFile) {
        boolean result = false;
        boolean byUri;
        // mkdir creates only the last path element and returns false when that element already
        // exists, so an existing directory also falls through to the SAF attempt.
        result = dirFile.mkdir();
        if (result) {
            return true;
        }
        byUri = false;
        String root = extRoot;
        if (!AppUtils.sdCardAccessDisabled()) {
            // With no explicit root, slot 1 of getStorageRoots, the removable volume, is used.
            // That slot stays null when no removable volume is found, and isUnderRoot then returns
            // false, so the SAF branch is not taken.
            root = extRoot != null ? extRoot : getStorageRoots(context)[1];
            if (isUnderRoot(dirFile, root)) {
                byUri = true;
            }
        }
        if (byUri) {
            // The parent is found by cutting at the last "/", for example "/storage/X/A/New"
            // becomes "/storage/X/A", and is looked up as an existing document.
            final String parent = getParentPath(dirFile.getAbsolutePath());
            final String name = dirFile.getName();
            final DocumentFile parentDf = getSdCardFile(context, root, parent, false, false);
            result = false;
            if (parentDf != null) {
                Uri docUri = null;
                try {
                    // This MIME string is the DocumentsContract directory type, so the provider
                    // creates a folder rather than a file. Any exception leaves docUri null and
                    // the method returns false.
                    docUri = DocumentsContract.createDocument(
                            context.getContentResolver(),
                            parentDf.getUri(), "vnd.android.document/directory", name);
                } catch (Exception e) {
                }
                result = docUri != null;
            }
        }
        return result;
    }

    /**
     * Moves a file or a whole tree recursively and shows each entry's name through ShowTextTask. A
     * file is moved with Files.move on API 26 and above, or else copied with cloneFile and then
     * deleted. A directory is recreated at the target, its children are moved one by one, and the
     * source directory is deleted only if every child moved.
     */
    public static boolean moveFile(@NonNull final MainActivity context,
                                   final @Nullable String extRoot,
                                   @NonNull final File fromFile,
                                   @NonNull final File toFile,
                                   @NonNull final LockCleanupHelper helper) {

        boolean result = false;
        final String notice = fromFile.getName();
        // The notice is posted to the UI thread through runOnUiThread before any work starts,
        // while the move itself continues on the calling thread.
        helper.activity.runOnUiThread(new ShowTextTask(helper, notice));
        if (fromFile.isFile()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // REPLACE_EXISTING overwrites an existing target file. Any failure is only
                    // logged and leaves result false, so the fallback below can still run.
                    Files.move(fromFile.toPath(), toFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    result = true;
                } catch (Exception error) {
                    DebugLog.logError(new StringBuilder(), LOG_TAG, "moveFile: Files.move: ", error);
                }
            }
            // The copy-and-delete fallback runs only when SD access is enabled. Below API 26 with
            // SD access disabled, a file is therefore never moved and false is returned.
            if (!result && !AppUtils.sdCardAccessDisabled()) {
                result = cloneFile(context, extRoot, fromFile, toFile);
                if (result) {
                    // The source is deleted only after a complete copy, so a failed copy leaves
                    // the original in place.
                    result = deleteFile(context, extRoot, fromFile);
                }
            }
        } else {
            // Any fromFile that is not a regular file, including a directory, leads to creating
            // the target directory. An already existing target directory makes mkdir fail, so
            // success then depends on the SAF attempt in createDirectory.
            result = createDirectory(context, extRoot, toFile);
        }

        if (!result) {
            return false;
        }
        if (fromFile.isDirectory()) {
            // The source's modification time is read before the children move out, since removing
            // entries changes a directory's timestamp.
            long modified = fromFile.lastModified();
            File[] files = fromFile.listFiles();
            int errorCount = 0;
            if (files != null) {
                // errorCount starts at the number of children and is reduced once per successful
                // move, so zero means all moved. For example, 3 children with 2 moved leaves 1,
                // and the source directory is kept. A null listing counts as empty.
                errorCount = files.length;
                for (File file : files) {
                    // On cancellation the loop stops early and errorCount stays above zero, so the
                    // half-moved source directory is kept and false is returned.
                    if (helper.locker != null && helper.locker.isCanceled()) {
                        break;
                    }
                    File dest = new File(toFile, file.getName());
                    if (moveFile(context, extRoot, file, dest, helper)) {
                        --errorCount;
                    }
                }
            }
            // The timestamp is restored only after the children have been added, because adding
            // them would overwrite it.
            toFile.setLastModified(modified);

            if (errorCount == 0) {
                // The source directory should now be empty, which File.delete needs in order to
                // remove it.
                result = deleteFile(context, extRoot, fromFile);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Tries File.renameTo first. The SAF fallback is used only when both paths share a parent
     * folder, because DocumentFile.renameTo changes only the display name and cannot move a
     * document to another folder.
     */
    public static boolean renameFile(@NonNull final MainActivity context,
                                     final @Nullable String extRoot,
                                     @NonNull final File fromFile,
                                     @NonNull final File toFile) {
        if (fromFile.renameTo(toFile)) {
            return true;
        }
        // Renaming through the SD card tree only works inside the same folder
        if (!AppUtils.sdCardAccessDisabled()
                && getParentPath(fromFile.getAbsolutePath()).equals(getParentPath(toFile.getAbsolutePath()))) {
            // As in createDirectory, a null slot 1 means no removable root, and isUnderRoot then
            // rejects the SAF path.
            String root = extRoot != null ? extRoot : getStorageRoots(context)[1];
            if (isUnderRoot(fromFile, root)) {
                DocumentFile df = getSdCardFile(context, root, fromFile.getAbsolutePath(), false, false);
                return df != null && df.renameTo(toFile.getName());
            }
        }
        return false;
    }

    /**
     * Copies the bytes of one file, choosing independently for each side between a java.io stream
     * and a SAF stream from the content resolver. The destination document is requested with
     * create=true and overwrite=false, so an existing SD-card target is not reused: getSdCardFile
     * returns a new numbered sibling through checkNewDocFile.
     */
    public static boolean cloneFile(@NonNull final MainActivity context,
                                    final @Nullable String extRoot,
                                    @NonNull final File fromFile,
                                    @NonNull final File toFile) {

        boolean byUriFrom = false;
        boolean byUriTo = false;
        // Whether the target existed beforehand is recorded so that cleanup after a failure
        // deletes only a file this call created, never one that was already there.
        boolean toExisted = toFile.exists();
        String root = extRoot;
        if (!AppUtils.sdCardAccessDisabled()) {
            root = extRoot != null ? extRoot : getStorageRoots(context)[1];
            byUriFrom = isUnderRoot(fromFile, root);
            byUriTo = isUnderRoot(toFile, root);
        }
        DocumentFile fromDf = byUriFrom ? getSdCardFile(context, root, fromFile.getAbsolutePath(),
                false, false) : null;
        DocumentFile toDf = null;
        if (byUriTo) {
            toDf = getSdCardFile(context, root, toFile.getAbsolutePath(),
                    true, false);
        }

        // Try-with-resources closes both streams whether the copy succeeds or fails. If a SAF
        // lookup returned null, the resulting exception is caught below and the method returns
        // false.
        try (InputStream is = !byUriFrom ? new FileInputStream(fromFile)
                : context.getContentResolver().openInputStream(fromDf.getUri());
             OutputStream os = !byUriTo ? new FileOutputStream(toFile)
                     : context.getContentResolver().openOutputStream(toDf.getUri())) {
            // Each chunk is at most one hundredth of TelvaVan.segmentSize.
            int bufferSize = TelvaVan.segmentSize / 100;
            // The loop counts down from the source length as java.io reports it, even when reading
            // through SAF. Subtracting the bytes actually read makes short reads loop again: 250
            // bytes with a 100-byte buffer are read as 100, 100 and 50.
            long remainSize = fromFile.length();
            while (remainSize > 0) {
                long sz = remainSize > bufferSize ? bufferSize : remainSize;
                // A fresh buffer is allocated for each chunk, sized to whichever is smaller, the
                // remaining bytes or the chunk size, so the last chunk shrinks to fit.
                byte[] buffer = new byte[(int) sz];
                int length = is.read(buffer, 0, buffer.length);
                os.write(buffer, 0, length);
                remainSize -= length;
            }

            toFile.setLastModified(fromFile.lastModified());
            return true;
        } catch (OutOfMemoryError e) {
            if (!toExisted) {
                deleteFile(context, root, toFile);
            }
            Logger.error(LOG_TAG + "cloneFile: OutOfMemoryError: " + e.toString());
        } catch (Exception e) {
            if (!toExisted) {
                deleteFile(context, root, toFile);
            }
            Logger.error(LOG_TAG + "cloneFile: failed: " + e.toString());
        }

        return false;
    }

    /**
     * Đệ quy copy file
     */
    public static boolean copyFile(@NonNull final MainActivity context,
                                   final @Nullable String extRoot,
                                   @NonNull final File fromFile,
                                   @NonNull final File toFile,
                                   @NonNull final LockCleanupHelper helper) {
        // Mirrors moveFile but keeps the source. With COPY_ATTRIBUTES and no REPLACE_EXISTING,
        // Files.copy fails on an existing target and the code falls back to cloneFile or
        // createDirectory. For a directory, Files.copy creates only the empty directory, so its
        // children are copied by the recursion below.
        final String notice = fromFile.getName();
        helper.activity.runOnUiThread(new ShowTextTask(helper, notice));

        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.copy(fromFile.toPath(), toFile.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                result = true;
            } catch (Exception error) {
                DebugLog.logError(new StringBuilder(), LOG_TAG, "copyFile: Files.copy: ", error);
            }
        }
        // Unlike moveFile, this fallback also covers directories, but it too is skipped entirely
        // while SD access is disabled.
        if (!result) {
            if (!AppUtils.sdCardAccessDisabled()) {
                if (fromFile.isFile()) {
                    result = cloneFile(context, extRoot, fromFile, toFile);
                } else {
                    result = createDirectory(context, extRoot, toFile);
                }
            }
        }

        if (!result) {
            return false;
        }
        // A cancelled or partly failed copy returns false and leaves the children already copied
        // in place at the target.
        if (fromFile.isDirectory()) {
            File[] files = fromFile.listFiles();
            int errorCount = 0;
            if (files != null) {
                errorCount = files.length;
                for (File file : files) {
                    if (helper.locker != null && helper.locker.isCanceled()) {
                        break;
                    }
                    File dest = new File(toFile, file.getName());
                    if (copyFile(context, extRoot, file, dest, helper)) {
                        --errorCount;
                    }
                }
            }
            // The timestamp is copied after the children are written, since creating them changes
            // the target directory's modification time.
            toFile.setLastModified(fromFile.lastModified());
            result = (errorCount == 0);
        }

        return result;
    }

    /**
     * File.delete is tried first. It cannot remove a non-empty directory, which is why moveFile
     * empties directories before deleting them. The DocumentFile fallback is used only for paths
     * under the SD root, and any other failure returns false.
     */
    public static boolean deleteFile(@NonNull final MainActivity context,
                                     final @Nullable String extRoot,
                                     @NonNull final File deletedFile) {
        boolean result = deletedFile.delete();
        if (result) {
            return true;
        }
        boolean byUri = false;
        String root = extRoot;
        if (!AppUtils.sdCardAccessDisabled()) {
            root = extRoot != null ? extRoot : getStorageRoots(context)[1];
            if (isUnderRoot(deletedFile, root)) {
                byUri = true;
            }
        }
        if (byUri) {
            DocumentFile df = getSdCardFile(context, root, deletedFile.getAbsolutePath(),
                    false, false);
            result = df != null && df.delete();
        }
        return result;
    }

    /**
     * Replaces a file's content with the given text. On a plain path, FileOutputStream is opened
     * with append=false. Under the SD root, an existing document is reused because
     * overwriteIfExist is true, and it is opened in "rwt" mode so the old content is truncated and
     * a shorter text leaves no stale tail. OutputStreamWriter uses the platform default charset.
     */
    public static boolean writeFile(@NonNull final BaseActivity context,
                                    final @Nullable String extRoot,
                                    @NonNull final String content,
                                    @NonNull final File destFile) {
        boolean byUri = false;
        String root = extRoot;
        if (!AppUtils.sdCardAccessDisabled()) {
            root = extRoot != null ? extRoot : getStorageRoots(context)[1];
            byUri = isUnderRoot(destFile, root);
        }
        final DocumentFile df = byUri ? getSdCardFile(context, root, destFile.getAbsolutePath(),
                true, true) : null;

        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            if (!byUri) {
                os = new FileOutputStream(destFile, false);
            } else {
                os = context.getContentResolver().openOutputStream(df.getUri(), "rwt");
            }
            try {
                osw = new OutputStreamWriter(os);
                try {
                    bw = new BufferedWriter(osw);
                    bw.write(content);
                    // A trailing "\n" gets one more line break so that readFile gives the text
                    // back unchanged. For example, "a\n" is stored as "a\n\n", which readFile
                    // reads as the lines "a" and "" and rejoins to "a\n".
                    if (content.endsWith("\n")) {
                        bw.newLine();
                    }
                } catch (Exception e) {
                    Logger.error(LOG_TAG + "writeFile: BufferedWriter error: " + e.toString());
                    // Returning from here still runs the finally block below and the outer finally
                    // blocks, so every stream is closed.
                    return false;
                } finally {
                    // Writers are flushed and closed innermost first. A failing flush or close of
                    // the writer means the content did not reach the file, so false is returned;
                    // the outer finally blocks still close the streams below it.
                    if (bw != null) {
                        try {
                            bw.flush();
                        } catch (IOException e) {
                            return false;
                        }
                    }
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG + "writeFile: OutputStreamWriter error: " + e.toString());
                return false;
            } finally {
                // Closing the BufferedWriter above already closed this writer, so errors from
                // flushing or closing it again are ignored.
                if (osw != null) {
                    try {
                        osw.flush();
                    } catch (IOException e) {
                    }
                }
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException e) {
                    }
                }
            }
            // This point is reached only when neither inner block returned false, meaning the text
            // was written, flushed and closed.
            return true;
        } catch (Exception e) {
            Logger.error(LOG_TAG + "writeFile: FileOutputStream error: " + e.toString());
        } finally {
            // The base stream is flushed and closed last. Its errors are ignored because the
            // outcome has already been decided.
            if (os != null) {
                try {
                    os.flush();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    /**
     * Reads a whole text file line by line and rejoins the lines with "\n". This turns "\r\n"
     * endings into "\n" and drops one trailing line break. An empty file gives "" and any error
     * gives null. The nested resources close in reverse order.
     */
    @Nullable
    public static String readFile(@NonNull final File file) {
        try (FileInputStream stream = new FileInputStream(file)) {
            try (InputStreamReader inputStreamReader = new InputStreamReader(stream)) {
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String line = bufferedReader.readLine();
                    // The first readLine returns null only for an empty file. An empty string is
                    // returned in that case so callers can tell an empty file from a read failure.
                    if (line == null) {
                        Logger.warn(LOG_TAG + "readFile: file is null");
                        return "";
                    }

                    StringBuilder result = new StringBuilder(line);
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append("\n").append(line);
                    }
                    return result.toString();
                } catch (Exception e) {
                    Logger.error(LOG_TAG + "readFile: BufferedReader error: " + e.toString());
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG + "readFile: FileInputStream error: " + e.toString());
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "readFile: FileInputStream error: ", e);
        }
        return null;
    }

    public static void setLastModifiedTime(final long time, final String filePath) {
        try {
            // Negative times are skipped because File.setLastModified rejects them with
            // IllegalArgumentException. The java.nio call is a second attempt, made only on API 26
            // and above, when the java.io call reports failure.
            if (time >= 0 && !new File(filePath).setLastModified(time)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.setLastModifiedTime(Paths.get(filePath), FileTime.fromMillis(time));
                }
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "setLastModifiedTime: ", e);
        }
    }

    /**
     * For entries whose file flag is set, this picks a type icon by MIME prefix, or the generic
     * file icon for anything else; other entries get the folder icon.
     */
    public static Drawable getDefaultIcon(@NonNull final MainActivity context,
                                          @NonNull final FileEntry fileInfo) {
        if (fileInfo.file) {
            Drawable icon = getMediaIcon(context, fileInfo.getName());
            if (icon != null) {
                return icon;
            }
            return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_file, null);
        }
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_folder, null);
    }

    /**
     * APK files get the icon of the packaged app, or null if the archive cannot be parsed; there
     * is no further fallback for them. Image and video files are loaded through Glide. Everything
     * else, and any failed Glide load, goes to createMediaThumbnail.
     */
    public static Drawable getFileIcon(@NonNull final BaseActivity context, final String file) {
        if (isApkFile(file)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
            Drawable d = null;
            if (packageInfo != null) {
                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Pointing both source directories at the archive lets loadIcon resolve the icon
                // resource from the uninstalled APK file.
                appInfo.sourceDir = file;
                appInfo.publicSourceDir = file;
                d = appInfo.loadIcon(context.getPackageManager());
            }
            return d;
        }

        if (isMediaFile(file)) {
            try {
                int smallSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.list_view_item_big_icon_size);
                com.bumptech.glide.request.FutureTarget<Drawable> target = Glide.with((Context) context)
                        .load(file).centerCrop().submit(smallSize, smallSize);
                // The call blocks for up to 500 ms. A timeout or load error is caught below and
                // falls through to createMediaThumbnail.
                Drawable d = target.get(500L, TimeUnit.MILLISECONDS);
                if (d != null) {
                    return d;
                }
            } catch (Exception e) {
                DebugLog.logError(new StringBuilder(), LOG_TAG, "getThumbnail: ", e);
            }
        }

        return createMediaThumbnail(context, file);
    }

    /**
     * Asks the user for access to the whole volume that holds the file: passing null to
     * createAccessIntent requests the volume root rather than a subdirectory. The answer comes
     * back to the activity's onActivityResult under request code 106. A missing StorageManager or
     * volume makes requireNonNull throw, and that is logged.
     */
    public static void requestSdCardAccessPermission(@NonNull final Activity context,
                                                     final File file) {
        try {
            final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Objects.requireNonNull(sm);
            final StorageVolume volume = sm.getStorageVolume(file);
            Objects.requireNonNull(volume);

            final Intent intent = volume.createAccessIntent(null);
            // NO_HISTORY keeps the system access screen out of the back stack once it finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivityForResult(intent, 106);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "requestSdCardAccessPermission: error: ", e);
        }
    }

    /**
     * Maps an absolute path under extRoot onto a DocumentFile by walking down from the granted
     * tree one findFile call per folder. With create, a missing file is created. An existing file
     * is returned as is when overwriteIfExist is set, and is replaced by a newly created numbered
     * sibling when it is not. Example: root "/storage/X" and path "/storage/X/A/B/c.txt" give the
     * relative parent "/A/B", split into "", "A" and "B". The empty segment is skipped, so the
     * walk visits A and then B, and c.txt is looked up last.
     */
    @Nullable
    @SuppressLint("NewApi")
    public static DocumentFile getSdCardFile(@NonNull final Context context,
                                        @NonNull final String extRoot,
                                        @NonNull final String filePath,
                                        final boolean create, final boolean overwriteIfExist) {
        try {
            String TAG = LOG_TAG + "getSdCardFile: ";
            Uri treeUri = getGrantedSdCardAccessPermissionUri(context);
            if (treeUri == null) {
                Logger.error(TAG + "uri is null");
                return null;
            }

            // The tree's own document ID is the default starting folder. If the URI also names a
            // document, that document's ID is used instead, and a document URI under the tree is
            // built so that fromTreeUri starts at that folder.
            String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
            String parentDocId = treeDocId;
            if (DocumentsContract.isDocumentUri(context, treeUri)) {
                parentDocId = DocumentsContract.getDocumentId(treeUri);
            }
            Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, parentDocId);

            final DocumentFile fileParentDf = DocumentFile.fromTreeUri(context, parentUri);
            // A path no longer than the root is treated as the root itself and gets the starting
            // folder.
            if (filePath.length() <= extRoot.length()) {
                return fileParentDf;
            }

            String parentFilePath = getParentPath(filePath);
            String relativePath = parentFilePath.substring(extRoot.length());
            String[] paths = relativePath.split("/");

            DocumentFile tmpDf = fileParentDf;
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // Once a folder segment is missing, tmpDf stays null for the remaining segments,
                // and the check below reports that the parent could not be found.
                if (tmpDf == null) {
                    tmpDf = null;
                } else {
                    tmpDf = tmpDf.findFile(path);
                }
            }
            if (tmpDf == null) {
                Logger.error(LOG_TAG + "getSdCardFile: can not find parent");
                return null;
            }
            final String fileName = getFileName(filePath);
            DocumentFile df = tmpDf.findFile(fileName);

            // An existing match is returned as is unless the caller asked to create without
            // overwriting, in which case a free numbered name is created.
            if (df != null && df.exists()) {
                if (create && !overwriteIfExist) {
                    return checkNewDocFile(df);
                }
                return df;
            }
            if (create) {
                // The MIME type is looked up from the extension without the dot, for example
                // "txt", and is null for unknown extensions.
                final String mimeType = getMimeType(getExtension(fileName, false));
                return tmpDf.createFile(mimeType, fileName);
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "getSdCardFile: error: ", e);
        }
        return null;
    }

    /**
     * Returns the URI of the first persisted permission. With several grants, the list order
     * decides which tree every SAF fallback in this class uses; with none, null is returned.
     */
    @Nullable
    public static Uri getGrantedSdCardAccessPermissionUri(Context context) {
        try {
            List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
            if (list.size() > 0) {
                UriPermission permission = list.get(0);
                Logger.info(LOG_TAG + "getGrantedSdCardAccessPermissionUri:" + permission.getUri());
                return permission.getUri();
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "getGrantedSdCardAccessPermissionUri: error: ", e);
        }
        return null;
    }

    /**
     * Returns the document itself if it does not exist. Otherwise it creates the first free
     * sibling named "base (i).ext" for i from 1 to 99. For example, if "photo.jpg" and "photo
     * (1).jpg" both exist, "photo (2).jpg" is created. If all 99 names are taken, the existing
     * original is looked up again and returned.
     */
    @Nullable
    public static DocumentFile checkNewDocFile(@NonNull DocumentFile file) {
        try {
            if (!file.exists()) {
                return file;
            }
            DocumentFile folder = file.getParentFile();
            final String displayName = file.getName();
            final String baseName = removeExtension(displayName);
            // The extension keeps its dot, so the counter goes between base and extension, as in
            // "photo (2).jpg". A name with no dot gets an empty extension, as in "notes (1)".
            final String extension = getExtension(displayName, true);
            for (int i = 1; i < 100; i++) {
                String name = baseName + " (" + i + ")" + extension;
                file = folder.findFile(name);
                if (file != null && file.exists()) {
                    continue;
                }
                // The MIME type comes from the original name's extension, which every candidate
                // name shares.
                final String mimeType = getMimeType(getExtension(displayName, false));
                return folder.createFile(mimeType, name);
            }

            return folder.findFile(displayName);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "checkNewDocumentFile error: ", e);
        }
        return file;
    }

    /**
     * Finds a free name in the target's folder without creating anything. Only the last path
     * segment of fileName is used. The name is returned unchanged when it is free or when all
     * numbers from 1 to 99 are taken, and the first free "base (i).ext" otherwise.
     */
    public static String checkNewDocFilename(@NonNull final DocumentFile target,
                                             @NonNull final String fileName) {
        String newFilename = getFileName(fileName);
        try {
            DocumentFile folder = target.getParentFile();
            DocumentFile df = folder.findFile(newFilename);
            if (df != null && df.exists()) {
                final String baseName = removeExtension(newFilename);
                final String extension = getExtension(newFilename, true);
                for (int i = 1; i < 100; i++) {
                    String name = baseName + " (" + i + ")" + extension;
                    df = folder.findFile(name);
                    if (df != null && df.exists()) {
                        continue;
                    }
                    return name;
                }
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "checkNewDocFilename error: ", e);
        }
        return newFilename;
    }

    /**
     * The java.io counterpart of checkNewDocFile: it returns the first "name (i)" path in the same
     * folder that does not exist, without creating it. overwriteIfExist matters only once all 99
     * candidates exist or an exception occurs: the original path is returned if it is set, and
     * null if it is not.
     */
    @Nullable
    public static File checkNewFile(@NonNull File file, boolean overwriteIfExist) {
        File ret = file;
        try {
            if (!file.exists()) {
                return ret;
            }
            String dirPath = file.getAbsolutePath();
            String dirParent = getParentPath(dirPath);
            String dirName = getFileName(dirPath);
            // Directories keep their whole name as the base and get no extension, so a directory
            // "Docs.v2" becomes "Docs.v2 (1)", while a file "a.v2" becomes "a (1).v2".
            String baseName = file.isFile() ? removeExtension(dirName) : dirName;
            String extension = file.isFile() ? getExtension(dirName, true) : "";
            int i = 1;
            while (i < 100) {
                String name = baseName + " (" + i + ")" + extension;
                File newFile = new File(dirParent + "/" + name);
                ret = newFile;
                if (newFile.exists()) {
                    i++;
                    continue;
                }
                return newFile;
            }

            // No free name found
            return overwriteIfExist ? new File(dirPath) : null;
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "checkNewFile error: ", e);
        }
        // After an exception, ret holds either the original file or the last candidate tried,
        // depending on how far the loop got.
        return overwriteIfExist ? ret : null;
    }

    /**
     * Slot 0 holds the primary (emulated or non-removable) volume root and slot 1 the removable
     * one; either can stay null. If several volumes fall into the same slot, the last one listed
     * wins. Null entries, which stand for unavailable volumes, are skipped.
     */
    @NonNull
    public static String[] getStorageRoots(final Context context) {
        String[] roots = new String[]{null, null};
        File[] files = context.getExternalFilesDirs(null);
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    // The volume root is whatever comes before "/Android" in the app's external
                    // files directory: "/storage/emulated/0/Android/data/pkg/files" gives
                    // "/storage/emulated/0".
                    String path = file.getAbsolutePath().split("/Android")[0];
                    if (isEmulatedStorage(file)) {
                        roots[0] = path;
                    } else if (isRemovableStorage(file)) {
                        roots[1] = path;
                    } else {
                        roots[0] = path;
                    }
                }
            }
        }
        return roots;
    }

    /**
     * The suffix test ignores case, so "App.APK" also matches.
     */
    public static boolean isApkFile(String filePath) {
        return filePath != null && filePath.toLowerCase().endsWith(".apk");
    }

    public static boolean isArchiveFile(String filePath) {
        if (filePath != null) {
            filePath = filePath.toLowerCase();
            return filePath.endsWith(".zip") || filePath.endsWith(".7z") || filePath.endsWith(".rar");
        }
        return false;
    }

    /**
     * Only image and video types count here; audio does not. A null path gives an empty extension,
     * no MIME type and false.
     */
    public static boolean isMediaFile(String filePath) {
        String extension = getExtension(filePath, false);
        String mimeType = getMimeType(extension);
        return mimeType != null &&
                (mimeType.startsWith("image") || mimeType.startsWith("video"));
    }

    /**
     * Environment throws IllegalArgumentException for a path that is not on a known storage
     * volume; that case, like any other exception, is logged and treated as false.
     */
    public static boolean isRemovableStorage(final File dir) {
        try {
            return Environment.isExternalStorageRemovable(dir);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "isExternalStorageRemovable: ", e);
            return false;
        }
    }

    public static boolean isEmulatedStorage(final File dir) {
        try {
            return Environment.isExternalStorageEmulated(dir);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "isExternalStorageEmulated: ", e);
            return false;
        }
    }

    /**
     * A plain string-prefix test on the absolute path; a null root always gives false.
     */
    public static boolean isUnderRoot(@NonNull final File file, final @Nullable String extRoot) {
        return extRoot != null && file.getAbsolutePath().startsWith(extRoot);
    }

    /**
     * Deletes the top-level entries of the app's internal files directory and logs the count as
     * "deleted/total". File.delete cannot remove non-empty subdirectories, so they stay and are
     * left out of the deleted count.
     */
    public static void deleteAllUnlockedFiles(Context context) {
        try {
            int numberOfFiles = 0;
            int numberOfDeleted = 0;
            File root = context.getFilesDir();
            File[] files = root.listFiles();
            if (files != null) {
                numberOfFiles = files.length;
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    if (file.delete()) {
                        numberOfDeleted++;
                    }
                }
            }
            Logger.info("deleteAllUnlockedFiles:" + numberOfDeleted + "/" + numberOfFiles);
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "deleteAllUnlockedFiles: error: ", e);
        }
    }

    /**
     * Chooses the image, video or audio icon by MIME prefix. It returns null for other known types
     * such as text and for unknown extensions, so callers supply their own fallback.
     */
    public static Drawable getMediaIcon(@NonNull final MainActivity context,
                                        @NonNull final String filePath) {
        String extension = getExtension(filePath, false);
        String type = FileUtils.getMimeType(extension);
        if (type != null) {
            Drawable icon = null;
            if (type.startsWith("image")) {
                icon = ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_file_image, null);
            } else if (type.startsWith("video")) {
                icon = ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_file_video, null);
            } else if (type.startsWith("audio")) {
                icon = ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_file_audio, null);
            }
            return icon;
        }
        return null;
    }

    public static BitmapDrawable createMediaThumbnail(@NonNull final Context context,
                                                      @NonNull final String filePath) {
        // The File-based ThumbnailUtils methods exist only from API 29 onward, so older versions
        // get null and callers fall back to static icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }

        final String extension = getExtension(filePath, false);
        final String type = getMimeType(extension);
        if (type == null) {
            return null;
        }

        try {
            Bitmap bitmap = null;
            // Thumbnails are bounded by a square of the list's big icon size.
            final int smallSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.list_view_item_big_icon_size);
            if (type.startsWith("image")) {
                bitmap = ThumbnailUtils.createImageThumbnail(new File(filePath),
                        new Size(smallSize, smallSize), null);
            } else if (type.startsWith("video")) {
                bitmap = ThumbnailUtils.createVideoThumbnail(new File(filePath),
                        new Size(smallSize, smallSize), null);
            } else if (type.startsWith("audio")) {
                bitmap = ThumbnailHelper.createAudioThumbnail(new File(filePath),
                        new Size(smallSize, smallSize));
            }
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), LOG_TAG, "createMediaThumb: ", e);
        }
        return null;
    }

    public static Drawable getThumbnail(@NonNull final MainActivity context,
                                        @NonNull final FileEntry fileInfo,
                                        @NonNull final TelvaVan telvaVan) {

        // Both flags are reset first, so they are true only when a branch below finds a
        // file-specific image.
        fileInfo.shared = false;
        fileInfo.hasPreviewIcon = false;
        // The checks run in a fixed order: text, archive, APK, media, locked file, then the
        // default icon. Entries whose file flag is not set go straight to the default icon.
        if (fileInfo.file) {
            String filePath = fileInfo.path;
            if (filePath != null && filePath.toLowerCase().endsWith(".txt")) {
                return ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_file_txt, null);
            }
            if (isArchiveFile(filePath)) {
                return ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_file_zip, null);
            }
            if (isApkFile(filePath)) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                Drawable drawable = null;
                if (packageInfo != null) {
                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                    appInfo.sourceDir = filePath;
                    appInfo.publicSourceDir = filePath;
                    drawable = appInfo.loadIcon(context.getPackageManager());
                }
                if (drawable != null) {
                    fileInfo.shared = true;
                    return drawable;
                }
                return ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_file_apk, null);
            }
            // Audio is included here, unlike in isMediaFile, because createMediaThumbnail can also
            // draw audio thumbnails.
            String fileType = FileUtils.getMimeType(getExtension(filePath, false));
            if (fileType != null && (fileType.startsWith("audio") ||
                    fileType.startsWith("image") || fileType.startsWith("video"))) {
                Drawable drawable = createMediaThumbnail(context, filePath);
                if (drawable != null) {
                    fileInfo.shared = true;
                    fileInfo.hasPreviewIcon = true;
                    return drawable;
                }
                return getMediaIcon(context, filePath);
            }

            // Locked files are inspected only while the cipher is usable. Otherwise they fall
            // through to the default file icon.
            if (filePath.endsWith(".file_locker") && FileCipher.isValid()) {
                final FileCipher cipher = FileCipher.getInstance();
                final String rootPath = fileInfo.rootPath;
                boolean bySdCard = fileInfo.onSdCard;
                final String lockedPath = fileInfo.path;
                // With SD access disabled, even entries flagged as on the SD card are opened as
                // plain files.
                if (AppUtils.sdCardAccessDisabled()) {
                    bySdCard = false;
                }
                String errorMessage = "Unknown";
                TelvaVan.LockResult check;
                File lockedFile = null;
                DocumentFile lockedDf = null;
                boolean found = true;
                if (!bySdCard) {
                    lockedFile = new File(lockedPath);
                    if (!lockedFile.exists() || !lockedFile.isFile()) {
                        Logger.error(TelvaVan.TAG + "getThumbnail: no input file");
                        found = false;
                    }
                } else {
                    lockedDf = getSdCardFile(context, rootPath, lockedPath, false, false);
                    if (lockedDf == null || !lockedDf.isFile()) {
                        Logger.error(TelvaVan.TAG + "getThumbnail: can not get input file");
                        found = false;
                    }
                }

                if (!found) {
                    check = new TelvaVan.LockResult(0, "File not found", null, null);
                } else {
                    int version = 0;
                    String filename = null;
                    BitmapDrawable thumbnail = null;
                    // The stream comes from java.io or from the content resolver, the same choice
                    // that cloneFile makes.
                    try (InputStream is = !bySdCard ? new FileInputStream(lockedFile)
                            : context.getContentResolver().openInputStream(lockedDf.getUri())) {
                        // The stream length caps the name and thumbnail sizes read from the
                        // header. When the length cannot be found, the cap becomes
                        // Integer.MAX_VALUE.
                        final long streamLength = getStreamLength(is);
                        try (BufferedInputStream bis = new BufferedInputStream(is)) {
                            // Header: magic, version, encrypted original name (v2+), encrypted thumbnail (v3+)
                            byte[] header = new byte[12];
                            // The first 12 bytes are compared with the 12-character string
                            // ".file_locker". Files without it are treated as version 1, which has
                            // no stored name or thumbnail.
                            TelvaVan.readFully(bis, header);
                            if (!".file_locker".equals(new String(header, StandardCharsets.UTF_8))) {
                                Logger.warn(TelvaVan.TAG + "getThumbnail: v1 no header");
                                version = 1;
                            } else {
                                byte[] versionBytes = new byte[4];
                                TelvaVan.readFully(bis, versionBytes);
                                version = TelvaVan.bytesToInt(versionBytes);
                                // Versions above 3 are refused. The exception is caught by the
                                // generic handler below, so errorMessage keeps "Incompatible
                                // version".
                                if (version > 3) {
                                    Logger.error(TelvaVan.TAG
                                            + "getThumbnail: incompatible version: "
                                            + version + ", expected=3");
                                    errorMessage = "Incompatible version";
                                    throw new IllegalArgumentException("Incompatible version");
                                }
                                // From version 2, a 4-byte length and the encrypted original name
                                // follow. The count readFully returns is passed to decrypt as the
                                // number of valid bytes.
                                if (version >= 2) {
                                    byte[] sizeBytes = new byte[4];
                                    TelvaVan.readFully(bis, sizeBytes);
                                    byte[] nameBytes = new byte[checkSize(TelvaVan.bytesToInt(sizeBytes), streamLength)];
                                    int nameLength = TelvaVan.readFully(bis, nameBytes);
                                    filename = new String(cipher.decrypt(nameLength, nameBytes),
                                            StandardCharsets.UTF_8);
                                }
                                // From version 3, another 4-byte length and an encrypted image
                                // follow. A length of zero means no thumbnail was stored.
                                if (version >= 3) {
                                    byte[] sizeBytes = new byte[4];
                                    TelvaVan.readFully(bis, sizeBytes);
                                    int thumbSize = TelvaVan.bytesToInt(sizeBytes);
                                    if (thumbSize > 0) {
                                        byte[] thumbBytes = new byte[checkSize(thumbSize, streamLength)];
                                        byte[] decrypted = cipher.decrypt(
                                                TelvaVan.readFully(bis, thumbBytes), thumbBytes);
                                        thumbnail = new BitmapDrawable(context.getResources(),
                                                BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length));
                                    } else {
                                        Logger.warn(TelvaVan.TAG + "getThumbnail: no thumbnail");
                                    }
                                }
                            }
                            // errorMessage is cleared only after the whole header has been parsed.
                            // Each catch below sets a more specific message: OutOfMemoryError
                            // points to a wrong format and BadPaddingException to a wrong
                            // password.
                            errorMessage = null;
                        } catch (OutOfMemoryError e) {
                            Logger.error(TelvaVan.TAG
                                    + "getThumbnail: Buffered stream error: ERROR_WRONG_FORMAT: " + e);
                            errorMessage = "Format may be wrong";
                        } catch (BadPaddingException e) {
                            Logger.error(TelvaVan.TAG
                                    + "getThumbnail: Buffered stream error: ERROR_WRONG_PASSWORD: " + e);
                            errorMessage = "Password may be wrong";
                        } catch (Exception e) {
                            Logger.error(TelvaVan.TAG + "getThumbnail: Buffered stream error: " + e);
                        }
                    } catch (Exception e) {
                        DebugLog.logError(new StringBuilder(), TelvaVan.TAG, "getThumbnail: File stream error: ", e);
                    }
                    check = new TelvaVan.LockResult(errorMessage, filename, thumbnail, version);
                }

                // An embedded thumbnail wins over every icon. It counts as a preview unless the
                // original name is an APK; a null name is not an APK, so it does count.
                if (check.thumbnail != null) {
                    fileInfo.hasPreviewIcon = !isApkFile(check.originalName);
                    return check.thumbnail;
                }

                // Without a thumbnail, the icon is chosen from the decrypted original name using
                // the same order as for plain files. A null name matches nothing and ends at the
                // default icon.
                filePath = check.originalName;
                if (filePath != null && filePath.toLowerCase().endsWith(".txt")) {
                    return ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.ic_file_txt, null);
                }
                if (isArchiveFile(filePath)) {
                    return ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.ic_file_zip, null);
                }
                if (isApkFile(filePath)) {
                    return ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.ic_file_apk, null);
                }
                Drawable drawable = getMediaIcon(context, filePath);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return getDefaultIcon(context, fileInfo);
    }

    /**
     * Returns the size of file-backed streams. Other streams, a size of zero, or an error give
     * Integer.MAX_VALUE, which leaves only the non-negative check in checkSize in effect.
     */
    private static long getStreamLength(final InputStream in) {
        if (in instanceof FileInputStream) {
            try {
                long size = ((FileInputStream) in).getChannel().size();
                if (size > 0) {
                    return size;
                }
            } catch (Exception ignored) {
            }
        }
        return Integer.MAX_VALUE;
    }

    private static int checkSize(final int size, final long limit) {
        // Sizes read from a header are checked before any buffer is allocated. For example, a
        // claimed size of 5,000,000 in a 1,000-byte file throws IllegalArgumentException instead
        // of allocating the buffer.
        if (size < 0 || size > limit) {
            throw new IllegalArgumentException("Invalid size: " + size);
        }
        return size;
    }

    /**
     * With createNew, the working name is folderPath combined with ".file_locker_enc_part" through
     * DebugLog.concat. Otherwise the result is a hidden file in the same folder: "/d/a.jpg"
     * becomes "/d/.a.jpg.file_locker", and with lockedFileName "x" it becomes "/d/.x.file_locker".
     */
    public static String getLockedFilePath(@NonNull final String folderPath,
                                           final String lockedFileName, final boolean createNew) {
        String lockedFilePath = null;
        if (createNew) {
            lockedFilePath = DebugLog.concat(folderPath, ".file_locker_enc_part");
        } else {
            if (lockedFileName == null) {
                lockedFilePath = getParentPath(folderPath) + "/."
                        + getFileName(folderPath) + ".file_locker";
            } else {
                lockedFilePath = getParentPath(folderPath) + "/."
                        + lockedFileName + ".file_locker";
            }
        }
        return lockedFilePath;
    }

    /**
     * The reverse of getLockedFilePath. "/d/.a.jpg.file_locker" and "/d/a.jpg.file_locker" both
     * give "/d/a.jpg". Without an explicit name, the path must contain ".file_locker", because
     * lastIndexOf returning -1 makes substring throw. With createNew, ".file_locker_dec_part" is
     * added through DebugLog.concat.
     */
    public static String getUnlockedFilePath(@NonNull final String folderPath,
                                             final String unlockedFileName, final boolean createNew) {
        String unlockedFilePath = null;
        if (unlockedFileName == null) {
            String oldFilename = getFileName(folderPath);
            if (oldFilename.startsWith(".") && oldFilename.endsWith(".file_locker")) {
                unlockedFilePath = getParentPath(folderPath) + "/"
                        + oldFilename.substring(1, oldFilename.lastIndexOf(".file_locker"));
            } else {
                unlockedFilePath = folderPath.substring(0,
                        folderPath.lastIndexOf(".file_locker"));
            }
        } else {
            unlockedFilePath = getParentPath(folderPath) + "/" + unlockedFileName;
        }
        if (createNew) {
            unlockedFilePath = DebugLog.concat(unlockedFilePath, ".file_locker_dec_part");
        }
        return unlockedFilePath;
    }

    /**
     * Takes what follows the last dot, with or without the dot: "x.tar.gz" gives "gz" or ".gz". A
     * null string or a name with no dot gives "".
     */
    public static String getExtension(final String str, boolean includeDot) {
        String fullExtension = "";
        if (str != null) {
            final int fullExtensionIndex = str.lastIndexOf(".");
            if (fullExtensionIndex >= 0) {
                fullExtension = str.substring(includeDot ? fullExtensionIndex : fullExtensionIndex + 1);
            }
        }
        return fullExtension;
    }

    /**
     * Returns the text after the last "/", or the whole string when there is none.
     */
    public static String getFileName(final String str) {
        final int pathIndex = str.lastIndexOf("/");
        String name = str;
        if (pathIndex >= 0) {
            name = str.substring(pathIndex + 1);
        }
        return name;
    }

    /**
     * Cuts at the last dot but keeps a leading dot: "a.b.c" gives "a.b", and ".hidden" gives ".".
     */
    public static String removeExtension(final String str) {
        String name = str;
        final int index = str.lastIndexOf(".");
        if (index >= 0) {
            name = str.substring(0, index == 0 ? index + 1 : index);
        }
        return name;
    }

    /**
     * Cuts at the last "/": "/a/b" gives "/a", while "/a" and a path with no slash both give "".
     */
    public static String getParentPath(final String str) {
        final int index = str.lastIndexOf("/");
        String path = "";
        if (index >= 0) {
            path = str.substring(0, index);
        }
        return path;
    }

    /**
     * Looks up the extension without its dot in the platform MIME table. Unknown extensions and
     * any exception give null, which callers treat as "not media".
     */
    public static String getMimeType(final String extension) {
        try {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (Exception ignored) {

        }
        return null;
    }

}
