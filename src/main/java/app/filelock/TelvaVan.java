/*
 * Encrypts a file into a locked container and decrypts it back, streaming the content through a
 * FileCipher in length-prefixed segments. It reaches files either through Storage Access Framework
 * DocumentFile handles or through plain java.io.File, and always uses File on Android R or later.
 * lockFile and unlockFile each write to a working output, rename it to its final name only after
 * every input byte is processed and flushed, then delete the input and restore the input's
 * timestamps. On any failure they delete the output instead. A shared cancel flag is polled
 * between segments, and a static segment size shrinks after an out-of-memory error;
 * getOriginalName only parses the header.
 */
package app.filelock;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.documentfile.provider.DocumentFile;
import debug.DebugLog;

import app.telvavan.ui.AppUtils;
import app.telvavan.actions.BaseActivity;
import app.telvavan.actions.FileProgressListener;
import logging.Logger;
import app.lock.FileCipher;
import telvavan.model.FileEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

public final class TelvaVan {

    public static final String TAG = DebugLog.tag(TelvaVan.class, new StringBuilder(), ": ");

    /**
     * Result of every operation: resultCode 0 marks failure, while a nonzero code is the container
     * version (3 after locking; 1 to 3 after unlocking or reading a header); errorMessage is null
     * on success.
     */
    public static final class LockResult {
        /**
         * Also returned nonzero by getOriginalName when a header declares a version above 3,
         * together with the "Incompatible version" message.
         */
        public int resultCode;
        public String errorMessage;
        public String outputPath;
        public String originalName;
        public Drawable thumbnail;

        public LockResult() {
            errorMessage = null;
        }

        public LockResult(int resultCode, String errorMessage, String outputPath, String originalName) {
            this.errorMessage = errorMessage;
            this.outputPath = outputPath;
            this.originalName = originalName;
            this.resultCode = resultCode;
        }

        public LockResult(String errorMessage, String originalName, BitmapDrawable thumbnail, int resultCode) {
            this.errorMessage = errorMessage;
            this.outputPath = null;
            this.originalName = originalName;
            this.thumbnail = thumbnail;
            this.resultCode = resultCode;
        }
    }

    /**
     * Polled once per segment by both loops, so a cancel takes effect only between segments; the
     * loop then stops short of the input length, the run counts as failed and its output is
     * deleted.
     */
    public volatile boolean canceled;
    public final synchronized boolean isCanceled() {
        return canceled;
    }
    public final synchronized void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Decodes four bytes as a big-endian int, with b[0] most significant; for example {0,0,1,2}
     * gives 1*256 + 2 = 258. The caller must supply at least four bytes.
     */
    public static int bytesToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i+0] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Inverse of bytesToInt: writes the most significant byte first, so 258 becomes {0,0,1,2};
     * this is the form of every version and length field in the container.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 3; i >= 0; i--) {
            bytes[i] = (byte) (value &0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Loops because a single read may return fewer bytes than requested. Returns the number of
     * bytes actually filled, which is less than buf.length only when the stream ends first;
     * callers add this to their processed totals.
     */
    public static int readFully(BufferedInputStream bufIn, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int r = bufIn.read(buf, off, buf.length - off);
            if (r < 0) break;
            off += r;
        }
        return off;
    }

    /**
     * Keeps only the last path component of a decrypted name, so stored directory parts never
     * reach the output path; returns null for an empty result, "." or "..", and callers then fall
     * back to FileUtils' default name.
     */
    private static String baseName(String name) {
        String n = new File(name).getName();
        if (n.isEmpty() || n.equals(".") || n.equals("..")) return null;
        return n;
    }

    /**
     * Static and mutable, so it is shared by every instance and every later lock run. It caps both
     * the plaintext bytes read per segment and the size of the buffer allocated per segment.
     * lockFile divides it by ten after an OutOfMemoryError, for example 50000000 to 5000000.
     */
    public static int segmentSize = 50000000; // 50m

    /**
     * Writes the header and encrypted segments to a working file, then renames that file to a name
     * made of a timestamp and a hash of the encrypted name, and deletes the plaintext. Returns
     * code 3 with the new path and the original short name, or code 0 with a message.
     */
    public final LockResult lockFile(BaseActivity activity, FileCipher encryptCipher, FileEntry entry, FileProgressListener listener) {
        String rootPath = entry.rootPath;
        String errMsg = "Unknown";
        boolean saf = entry.onSdCard;
        String fileName = entry.path;

        // The SAF path is used only below Android R; from R onward the entry's path is opened
        // directly as a File even if the entry is on an SD card.
        if (AppUtils.isAndroidROrLater()) saf = false;

        String parentPathUri = FileUtils.getLockedFilePath(fileName, null, true);
        String outputPath = FileUtils.getLockedFilePath(fileName, null, false);
        String shortName = FileUtils.getFileName(fileName);
        File outputFile = null;
        DocumentFile outputDoc = null;

        File inputFile = null;
        DocumentFile inputDoc = null;

        // parentTime stays -1 when there is no parent to read; it is captured before any output is
        // created, because creating and deleting entries changes the directory's own modification
        // time.
        long fileTime, parentTime = -1L;

        if (saf) {
            inputDoc = FileUtils.getSdCardFile(activity, rootPath, fileName, false, false);
            if (inputDoc == null) {
                Logger.error(TAG + "lockFile: can not get input file");
                return new LockResult(0, "File not found", null, null);
            }
            fileTime = inputDoc.lastModified();
            if (inputDoc.getParentFile() != null) {
                parentTime = inputDoc.getParentFile().lastModified();
            }

            outputDoc = FileUtils.getSdCardFile(activity, rootPath, parentPathUri, true, false);
            if (outputDoc == null) {
                Logger.error(TAG + "lockFile: can not get output file");
                return new LockResult(0, "Can not write file", null, null);
            }
        } else /*File*/ {
            inputFile = new File(fileName);
            if (!inputFile.exists()) {
                Logger.error(TAG + "lockFile: no input file");
                return new LockResult(0, "File not found", null, null);
            }
            fileTime = inputFile.lastModified();
            File parentFile = inputFile.getParentFile();
            if (parentFile != null) parentTime = parentFile.lastModified();

            outputFile = FileUtils.checkNewFile(new File(parentPathUri), true);
        }

        // Written into the header and returned as the result code on success; getOriginalName and
        // unlockFile reject any header version above 3.
        final long HEADER_VERSION = 3;
        boolean status = false;

        // The raw streams are closed by this outer try-with-resources; every exception not caught
        // inside, including a failure to open either stream, only logs and leaves status false,
        // which leads to deleting the output.
        try (InputStream inStream = saf ? activity.getContentResolver().openInputStream(inputDoc.getUri()) : new FileInputStream(inputFile);
             OutputStream outStream = saf ? activity.getContentResolver().openOutputStream(outputDoc.getUri()) : new FileOutputStream(outputFile, false)) {

            BufferedOutputStream bufOut = null;
            try (BufferedInputStream bufIn = new BufferedInputStream(inStream)) {
                bufOut = new BufferedOutputStream(outStream);
                // inputLength is the loop target. processed counts plaintext bytes consumed, not
                // bytes written, so header bytes never count toward it.
                long inputLength = saf ? inputDoc.length() : inputFile.length();
                long processed = 0L;
                if (listener != null) {
                    listener.onMessage(fileName, true, false);
                    listener.onProgress(0, inputLength, null);
                }

                // header: signature, version, encrypted name, encrypted thumbnail; then length-prefixed encrypted segments
                bufOut.write(".file_locker".getBytes(StandardCharsets.UTF_8));
                // Layout after this: 12-byte signature, 4-byte version, then a 4-byte length and
                // the encrypted name, then a 4-byte length and the encrypted thumbnail (length 0
                // if none), then repeated 4-byte length plus encrypted segment until the input
                // ends.
                bufOut.write((intToBytes((int) HEADER_VERSION)));

                // v2 name
                byte[] nameData = shortName.getBytes(StandardCharsets.UTF_8);
                // Header fields pass -1 as the count argument, while the segment loop passes the
                // number of bytes actually read.
                byte[] encryptData = encryptCipher.encrypt(-1, nameData);
                bufOut.write(intToBytes(encryptData.length));
                bufOut.write(encryptData);

                // The final name depends on the encrypted name bytes, so it is computed only after
                // they exist. For example, a lock started at 14:05:09 on a given day yields a stem
                // like yyyyMMdd_140509 followed by "_" and the absolute hash.
                outputPath = FileUtils.getLockedFilePath(fileName, AppUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + "_" + Math.abs(Arrays.hashCode(encryptData)), false);

                // v3 thumbnail
                byte[] thumbData = null;
                // Prefers the entry's own preview icon when it has one, and otherwise asks
                // FileUtils for an icon. If neither yields bytes, a zero length is written so
                // readers can still skip the field.
                Drawable drawable = entry.hasPreviewIcon && entry.icon != null ? entry.icon : FileUtils.getFileIcon(activity, fileName);
                if (drawable != null) thumbData = AppUtils.drawableToBytes(drawable);
                if (thumbData != null) {
                    byte[] thumbEncryptData = encryptCipher.encrypt(-1, thumbData);
                    bufOut.write(intToBytes(thumbEncryptData.length));
                    bufOut.write(thumbEncryptData);
                } else {
                    Logger.warn(TAG + "lockFile: no thumbnail");
                    bufOut.write(intToBytes(0));
                }

                while (processed < inputLength) {
                    // Checked before each segment; a cancel leaves processed below inputLength, so
                    // the check after the loop fails and errMsg is "Canceled".
                    if (isCanceled()) {
                        errMsg = "Canceled";
                        Logger.warn(TAG + "lockFile: cancel requested");
                        break;
                    }

                    // Each segment is the smaller of the remaining bytes and segmentSize. For
                    // example, 120000000 bytes with the default size give segments of 50000000,
                    // 50000000 and 20000000.
                    int chunkSize = (int) ((inputLength - processed <= segmentSize) ? inputLength - processed : segmentSize);
                    byte[] data = new byte[chunkSize];
                    // read may return fewer bytes than chunkSize, so count, not chunkSize, is
                    // passed to the cipher and added to processed.
                    int count = bufIn.read(data, 0, chunkSize);
                    try {
                        // Each encrypted segment is written with its own length so unlockFile can
                        // size its read buffer; a null result from the cipher ends the loop as a
                        // failure.
                        data = encryptCipher.encrypt(count, data);
                        if (data != null) {
                            bufOut.write(intToBytes(data.length));
                            bufOut.write(data);
                        } else break;
                    } catch (OutOfMemoryError err) {
                        Logger.error(TAG + "lockFile: CryptoHelper: ERROR_OUT_OF_MEMORY: " + err);
                        // later runs use smaller segments
                        segmentSize = segmentSize / 10;
                        Logger.warn(TAG + "reviseSegmentLen:" + segmentSize);
                        errMsg = "Out of memory";
                        break;
                    } catch (BadPaddingException bpe) {
                        Logger.error(TAG + "lockFile: CryptoHelper: ERROR_WRONG_PASSWORD: " + bpe);
                        errMsg = "Password may be wrong";
                        break;
                    } catch (IOException ioe) {
                        Logger.error(TAG + "lockFile: CryptoHelper: IOException: " + ioe);
                        // Out-of-space is recognised only by this text in the exception message;
                        // any other IOException keeps errMsg "Unknown".
                        if (ioe.getMessage() != null && ioe.getMessage().contains("ENOSPC (No space left on device)")) {
                            Logger.error(TAG + "lockFile: CryptoHelper: ERROR_NO_SPACE_LEFT");
                            errMsg = "No space left on device";
                        }
                        break;
                    } catch (Exception ex) {
                        Logger.error(TAG + "lockFile: CryptoHelper: " + ex);
                        break;
                    }
                    // Runs only when the segment was encrypted and written, since every catch
                    // above breaks first.
                    processed += count;
                    if (listener != null) listener.onProgress(processed, inputLength, null);
                }

                // Success requires every plaintext byte to be consumed; a cancel, a cipher failure
                // or a null cipher result all leave a shortfall.
                if (processed == inputLength) {
                    status = true;
                } else {
                    Logger.error(TAG + "lockFile: failed: " + processed + "/" + inputLength);
                }
            } catch (OutOfMemoryError err) {
                Logger.error(TAG + "lockFile: Buffered stream error: ERROR_WRONG_FORMAT: " + err);
                errMsg = "Format may be wrong";
            } catch (BadPaddingException bpe) {
                Logger.error(TAG + "lockFile: Buffered stream error: ERROR_WRONG_PASSWORD: " + bpe);
                errMsg = "Password may be wrong";
            } catch (Exception ex) {
                Logger.error(TAG + "lockFile: Buffered stream error: " + ex);
            } finally {
                if (bufOut != null) {
                    // A failed flush downgrades the result even after a complete loop, so a partly
                    // written output is deleted rather than renamed.
                    try { bufOut.flush(); } catch (IOException e) { status = false; }
                    if (bufOut != null) {
                        try { bufOut.close(); } catch (IOException e) { /* ignore */ }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "lockFile: File stream error: ", e);
        }

        // The original is deleted only after the rename succeeds. If the rename fails, the
        // original stays and the working output is removed below.
        if (status) {
            boolean renamed = false;
            try {
                if (!saf) {
                    File outputFilePath = FileUtils.checkNewFile(new File(outputPath), true);
                    if (outputFile.renameTo(outputFilePath)) {
                        renamed = true;
                        outputPath = outputFilePath.getAbsolutePath();
                        // If the plaintext cannot be deleted now, deleteOnExit queues a retry. The
                        // SAF branch has no such fallback and only logs.
                        if (!inputFile.delete()) { // delete original file
                            Logger.warn(TAG + "lockFile: can not delete original file");
                            inputFile.deleteOnExit();
                        }
                    }
                } else {
                    String outputFileName = FileUtils.checkNewDocFilename(outputDoc, outputPath);
                    if (outputDoc.renameTo(outputFileName)) {
                        renamed = true;
                        String parentPath = FileUtils.getParentPath(outputPath);
                        outputPath = parentPath + '/' + outputFileName;
                        if (!inputDoc.delete()) {
                            Logger.warn(TAG + "lockFile: can not delete original file");
                        }
                    }
                }

            } catch (Exception e) {
                DebugLog.logError(new StringBuilder(), TAG, "lockFile: rename file error: ", e);
            }

            if (renamed) {
                Logger.info(TAG + "lockFile: succeeded v" + HEADER_VERSION);
                // Gives the locked file the original file's modification time and puts back the
                // parent directory's time captured before the output was created and the input
                // deleted.
                FileUtils.setLastModifiedTime(fileTime, outputPath);
                FileUtils.setLastModifiedTime(parentTime, FileUtils.getParentPath(fileName));
                return new LockResult((int) HEADER_VERSION, null, outputPath, shortName);
            } else {
                Logger.error(TAG + "lockFile: cannot rename file");
            }
        }

        // Reached on every failure, including failed renames. The working output is deleted, and
        // for plain files deleteOnExit is the fallback.
        try {
            if (!(saf ? outputDoc.delete() : outputFile.delete())) {
                Logger.warn(TAG + "lockFile: can not delete output file");
                if (!saf) outputFile.deleteOnExit();
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "lockFile: delete output file error: ", e);
        }

        // The parent's timestamp is restored even on failure, because the working output was
        // created and removed inside it.
        FileUtils.setLastModifiedTime(parentTime, FileUtils.getParentPath(fileName));
        return new LockResult(0, errMsg, null, null);
    }

    /**
     * Reverses lockFile. With saveAsShortName null it decrypts beside the input, renames to the
     * stored or default name and deletes the locked file. With saveAsShortName given, that value
     * is the output path itself, opened as a plain File even in SAF mode, and the input is kept.
     */
    public final LockResult unlockFile(BaseActivity activity, FileCipher encryptCipher, FileEntry entry, String saveAsShortName, FileProgressListener listener) {
        String rootPath = entry.rootPath;
        String errMsg = "Unknown";
        boolean saf = entry.onSdCard;
        String fileName = entry.path;

        if (AppUtils.isAndroidROrLater()) saf = false;

        // saveAsShortName is used as a full path here, not joined to a directory.
        String parentPathUri = saveAsShortName != null ? saveAsShortName : FileUtils.getUnlockedFilePath(fileName, null, true);
        String outputPath = FileUtils.getUnlockedFilePath(fileName, null, false);
        File outputFile = null;
        DocumentFile outputDoc = null;

        File inputFile = null;
        DocumentFile inputDoc = null;

        long fileTime, parentTime = -1L;

        if (saf) {
            inputDoc = FileUtils.getSdCardFile(activity, rootPath, fileName, false, false);
            if (inputDoc == null) {
                Logger.error(TAG + "unlockFile: can not get input file");
                return new LockResult(0, "File not found", null, null);
            }
            fileTime = inputDoc.lastModified();
            if (inputDoc.getParentFile() != null) {
                parentTime = inputDoc.getParentFile().lastModified();
            }

            // In SAF mode a save-as target is still a plain File, so the output stream and the
            // cleanup below choose between outputDoc and outputFile by both saf and
            // saveAsShortName.
            if (saveAsShortName != null) {
                outputFile = new File(parentPathUri);
            } else {
                outputDoc = FileUtils.getSdCardFile(activity, rootPath, parentPathUri, true, false);
                if (outputDoc == null) {
                    Logger.error(TAG + "unlockFile: can not get output file");
                    return new LockResult(0, "Can not write file", null, null);
                }
            }
        } else /*File*/ {
            inputFile = new File(fileName);
            if (!inputFile.exists()) {
                Logger.error(TAG + "unlockFile: no input file");
                return new LockResult(0, "File not found", null, null);
            }
            fileTime = inputFile.lastModified();
            File parentFile = inputFile.getParentFile();
            if (parentFile != null) parentTime = parentFile.lastModified();

            outputFile = FileUtils.checkNewFile(new File(parentPathUri), true);
        }

        // Returned as the result code; it stays 0 only when the method fails before the header is
        // parsed.
        int version = 0;

        boolean status = false;

        try (InputStream inStream = saf ? activity.getContentResolver().openInputStream(inputDoc.getUri()) : new FileInputStream(inputFile);
             OutputStream outStream = saf && saveAsShortName == null ? activity.getContentResolver().openOutputStream(outputDoc.getUri()) : new FileOutputStream(outputFile, false)) {

            BufferedOutputStream bufOut = null;
            try (BufferedInputStream bufIn = new BufferedInputStream(inStream)) {
                bufOut = new BufferedOutputStream(outStream);
                long inputLength = saf ? inputDoc.length() : inputFile.length();
                long processed = 0L;
                if (listener != null) {
                    listener.onMessage(fileName, true, true);
                    listener.onProgress(0, inputLength, null);
                }

                // files without the signature are unlocked from the start as v1
                bufIn.mark(12);
                // bufIn.mark(12) allows exactly these 12 bytes to be pushed back, so a file
                // without the signature can be reread from byte 0 as version 1 segments.
                byte[] keyBytes = new byte[12];
                processed += readFully(bufIn, keyBytes);
                String key = new String(keyBytes, StandardCharsets.UTF_8);

                if (".file_locker".equals(key)) {
                    byte[] versionBytes = new byte[4];
                    processed += readFully(bufIn, versionBytes);
                    version = bytesToInt(versionBytes);
                    // Rejects containers newer than this code writes. The throw is caught by the
                    // inner catch(Exception), which keeps the "Incompatible version" message
                    // already set.
                    if (version > 3) {
                        Logger.error(TAG + "unlockFile: incompatible version: " + version + ", expected=3");
                        errMsg = "Incompatible version";
                        throw new IllegalArgumentException("Incompatible version");
                    }

                    // Versions 2 and 3 share the name field; a version 1 header ends after its
                    // version number, so its segments start right here.
                    if (version >= 2) {
                        // v2 name
                        byte[] headerSizeBuf = new byte[4];
                        processed += readFully(bufIn, headerSizeBuf);
                        int headerSize = bytesToInt(headerSizeBuf);
                        byte[] encryptedName = new byte[headerSize];
                        // processed counts every input byte, header included, so at the end it
                        // must equal the file length, unlike lockFile, which counts plaintext.
                        int count = readFully(bufIn, encryptedName);
                        processed += count;

                        byte[] data = encryptCipher.decrypt(count, encryptedName);
                        String outputShortName = baseName(new String(data, StandardCharsets.UTF_8));
                        // Replaces the placeholder output path with one built from the recovered
                        // name; a null name from baseName leaves the choice to FileUtils.
                        outputPath = FileUtils.getUnlockedFilePath(fileName, outputShortName, false);
                        if (listener != null) listener.onProgress(processed, inputLength, outputShortName != null ? outputShortName : FileUtils.getFileName(outputPath));
                    }

                    // The thumbnail is read only to skip past it; its bytes are never decrypted or
                    // used.
                    if (version >= 3) {
                        // v3 thumbnail
                        byte[] headerSizeBuf = new byte[4];
                        processed += readFully(bufIn, headerSizeBuf);
                        int headerSize = bytesToInt(headerSizeBuf);
                        // A zero length means lockFile found no icon, and nothing follows before
                        // the first segment.
                        if (headerSize > 0) {
                            byte[] thumbData = new byte[headerSize];
                            processed += readFully(bufIn, thumbData);
                        } else Logger.warn(TAG + "unlockFile: no thumbnail");
                    }

                } else {
                    Logger.warn(TAG + "unlockFile: v1 no header");
                    version = 1;
                    // Rewinds to byte 0 and zeroes the count so the whole file is treated as
                    // segments, matching inputLength when fully consumed.
                    bufIn.reset();
                    processed = 0L;
                    if (listener != null) listener.onProgress(0, inputLength, FileUtils.getFileName(outputPath));
                }

                // Each pass reads a 4-byte length and that many ciphertext bytes. A short read at
                // the end of the file passes a smaller count to decrypt, and that smaller count is
                // what gets added to processed.
                while (processed < inputLength) {
                    if (isCanceled()) {
                        errMsg = "Canceled";
                        Logger.warn(TAG + "unlockFile: cancel requested");
                        break;
                    }

                    byte[] data;
                    byte[] headerSizeBuf = new byte[4];
                    processed += readFully(bufIn, headerSizeBuf);
                    int headerSize = bytesToInt(headerSizeBuf);
                    byte[] encrypted = new byte[headerSize];
                    int count = readFully(bufIn, encrypted);
                    try {
                        data = encryptCipher.decrypt(count, encrypted);
                        if (data != null) {
                            bufOut.write(data);
                        } else break;
                    } catch (OutOfMemoryError err) {
                        Logger.error(TAG + "unlockFile: CryptoHelper: ERROR_OUT_OF_MEMORY: " + err);
                        errMsg = "Out of memory";
                        break;
                    } catch (BadPaddingException bpe) {
                        Logger.error(TAG + "unlockFile: CryptoHelper: ERROR_WRONG_PASSWORD: " + bpe);
                        errMsg = "Password may be wrong";
                        break;
                    } catch (IOException ioe) {
                        Logger.error(TAG + "unlockFile: CryptoHelper: IOException: " + ioe);
                        if (ioe.getMessage() != null && ioe.getMessage().contains("ENOSPC (No space left on device)")) {
                            Logger.error(TAG + "unlockFile: CryptoHelper: ERROR_NO_SPACE_LEFT");
                            errMsg = "No space left on device";
                        }
                        break;
                    } catch (Exception ex) {
                        Logger.error(TAG + "unlockFile: CryptoHelper: " + ex);
                        break;
                    }
                    // Skipped when decryption throws or returns null, leaving processed short of
                    // inputLength so the run fails.
                    processed += count;
                    if (listener != null) listener.onProgress(processed, inputLength, "");
                }

                if (processed == inputLength) {
                    status = true;
                } else {
                    Logger.error(TAG + "unlockFile: failed:" + processed + "/" + inputLength);
                }
            } catch (OutOfMemoryError err) {
                Logger.error(TAG + "unlockFile: Buffered stream error: ERROR_WRONG_FORMAT: " + err);
                errMsg = "Format may be wrong";
            } catch (BadPaddingException bpe) {
                Logger.error(TAG + "unlockFile: Buffered stream error: ERROR_WRONG_PASSWORD: " + bpe);
                errMsg = "Password may be wrong";
            } catch (Exception ex) {
                Logger.error(TAG + "unlockFile: Buffered stream error: " + ex);
            } finally {
                if (bufOut != null) {
                    try { bufOut.flush(); } catch (IOException e) { status = false; }
                    if (bufOut != null) {
                        try { bufOut.close(); } catch (IOException e) { /* ignore */ }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "unlockFile: File stream error: ", e);
        }

        if (status) {
            // A save-as output needs no rename, so renamed starts true; in-place mode resets it
            // and must succeed at renaming.
            boolean renamed = true;
            try {
                if (saveAsShortName == null) {
                    renamed = false;
                    if (!saf) {
                        File outputFilePath = FileUtils.checkNewFile(new File(outputPath), true);
                        if (outputFile.renameTo(outputFilePath)) {
                            renamed = true;
                            outputPath = outputFilePath.getAbsolutePath();
                            if (!inputFile.delete()) { // delete original file
                                Logger.warn(TAG + "unlockFile: can not delete original file");
                                inputFile.deleteOnExit();
                            }
                        }
                    } else {
                        String outputFileName = FileUtils.checkNewDocFilename(outputDoc, outputPath);
                        if (outputDoc.renameTo(outputFileName)) {
                            renamed = true;
                            String parentPath = FileUtils.getParentPath(outputPath);
                            outputPath = parentPath + '/' + outputFileName;
                            if (!inputDoc.delete()) {
                                Logger.warn(TAG + "unlockFile: can not delete original file");
                            }
                        }
                    }
                } else {
                    outputPath = outputFile.getAbsolutePath();
                }

            } catch (Exception e) {
                DebugLog.logError(new StringBuilder(), TAG, "unlockFile: rename file error: ", e);
            }

            if (renamed) {
                Logger.info(TAG + "unlockFile: succeeded v" + version);
                String outputShortFileName = FileUtils.getFileName(outputPath);
                if (saveAsShortName == null) {
                    FileUtils.setLastModifiedTime(fileTime, outputPath);
                    FileUtils.setLastModifiedTime(parentTime, FileUtils.getParentPath(fileName));
                }
                return new LockResult(version, null, outputPath, outputShortFileName);
            } else {
                Logger.error(TAG + "unlockFile: cannot rename file");
            }
        }

        try {
            // The target of the cleanup follows the same choice as the output stream: the
            // DocumentFile only for in-place SAF output, otherwise the File.
            if (!((saf && saveAsShortName == null) ? outputDoc.delete() : outputFile.delete())) {
                Logger.error(TAG + "unlockFile: can not delete output file");
                if (!saf) outputFile.deleteOnExit();
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "unlockFile: delete output file error: ", e);
        }

        FileUtils.setLastModifiedTime(parentTime, FileUtils.getParentPath(fileName));
        return new LockResult(0, errMsg, null, null);
    }

    /**
     * Parses only the header, opening the file read-only. Returns the version as the code with the
     * decrypted original short name for versions 2 and 3, or a null name for version 1 files,
     * which have no signature.
     */
    public static LockResult getOriginalName(Context context, FileCipher encryptCipher, FileEntry entry) {
        String rootPath = entry.rootPath;
        String errMsg = "Unknown";
        boolean saf = entry.onSdCard;
        String fileName = entry.path;

        if (AppUtils.isAndroidROrLater()) saf = false;

        String outputShortName = null;

        File inputFile = null;
        DocumentFile inputDoc = null;

        if (saf) {
            inputDoc = FileUtils.getSdCardFile(context, rootPath, fileName, false, false);
            if (inputDoc == null || !inputDoc.isFile()) {
                Logger.error(TAG + "getOriginalName: can not get input file");
                return new LockResult(0, "File not found", null, null);
            }
        } else /*File*/ {
            inputFile = new File(fileName);
            if (!inputFile.exists() || !inputFile.isFile()) {
                Logger.error(TAG + "getOriginalName: no input file");
                return new LockResult(0, "File not found", null, null);
            }
        }

        int version = 0;

        try (InputStream inStream = saf ? context.getContentResolver().openInputStream(inputDoc.getUri()) : new FileInputStream(inputFile)) {
            try (BufferedInputStream bufIn = new BufferedInputStream(inStream)) {
                byte[] keyBytes = new byte[12];
                readFully(bufIn, keyBytes);

                String key = new String(keyBytes, StandardCharsets.UTF_8);

                if (".file_locker".equals(key)) {
                    byte[] versionBytes = new byte[4];
                    readFully(bufIn, versionBytes);
                    version = bytesToInt(versionBytes);
                    // The version is assigned before this check, so the result carries the
                    // unsupported number as its code together with the "Incompatible version"
                    // message.
                    if (version > 3) {
                        Logger.error(TAG + "getOriginalName: incompatible version: " + version + ", expected=3");
                        errMsg = "Incompatible version";
                        throw new IllegalArgumentException("Incompatible version");
                    }

                    if (version >= 2) {
                        // v2 name
                        byte[] headerSizeBuf = new byte[4];
                        readFully(bufIn, headerSizeBuf);
                        int headerSize = bytesToInt(headerSizeBuf);
                        byte[] encryptedName = new byte[headerSize];
                        int count = readFully(bufIn, encryptedName);
                        byte[] data = encryptCipher.decrypt(count, encryptedName);
                        outputShortName = baseName(new String(data, StandardCharsets.UTF_8));
                    }

                } else {
                    Logger.warn(TAG + "getOriginalName: v1 no header");
                    version = 1;
                }

                // Cleared only after the header parses; a decryption or read failure skips this
                // line and keeps a message, with the version read so far still in the code.
                errMsg = null;
            } catch (OutOfMemoryError err) {
                Logger.error(TAG + "getOriginalName: Buffered stream error: ERROR_WRONG_FORMAT: " + err);
                errMsg = "Format may be wrong";
            } catch (BadPaddingException bpe) {
                Logger.error(TAG + "getOriginalName: Buffered stream error: ERROR_WRONG_PASSWORD: " + bpe);
                errMsg = "Password may be wrong";
            } catch (Exception ex) {
                Logger.error(TAG + "getOriginalName: Buffered stream error: " + ex);
            }
        } catch (Exception e) {
            DebugLog.logError(new StringBuilder(), TAG, "getOriginalName: File stream error: ", e);
        }

        // The version and errorMessage are both set on some failures, so callers must check
        // errorMessage rather than rely on a nonzero code alone.
        return new LockResult(version, errMsg, null, outputShortName);
    }
}
