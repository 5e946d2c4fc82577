/*
 * Describes one file or folder in a browsable list: its disk metadata, its lock state and its
 * cached display names, and it travels between components as a Parcelable. An instance is filled
 * in one of three ways: from a File through populate, from explicit values, or from a Parcel.
 * setPath keeps pathHash in step with path. resolveName picks the name shown for locked items,
 * decrypting through FileCipher and caching the result in decryptedName and decryptState.
 */
package telvavan.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.telvavan.ui.AppUtils;

import app.filelock.TelvaVan;

import app.filelock.FileUtils;

import app.lock.FileCipher;

import java.io.File;
import java.util.Calendar;

public final class FileEntry implements Parcelable {
    public int id;
    public String name;
    public String path;
    public String rootPath;
    public String parentPath;
    public Drawable icon;
    public boolean onSdCard;
    public boolean file;
    public long size;
    public int childCount;
    public long modifiedTime;
    public boolean locked;
    public int lockedItemCount;
    public long lockedTime;
    /**
     * Result code from the last name lookup in resolveName; a value of 1 stops further lookups for
     * this entry.
     */
    public int decryptState;
    public String decryptedName;
    public String customName;
    /**
     * Derived from path in setPath; the parcel constructor restores it as stored rather than
     * recomputing it.
     */
    public long pathHash;
    public boolean hasPreviewIcon;
    public boolean shared;
    /**
     * Set by resolveName when the lookup reports the exact message "Password may be wrong".
     */
    public boolean passwordFailed;

    /**
     * Refreshes name, path, parent, type, size, child count and time from disk. id, rootPath and
     * onSdCard are left unchanged.
     */
    public static void populate(FileEntry item, File file) {
        item.name = file.getName();
        item.setPath(file.getAbsolutePath());
        item.parentPath = file.getParent();
        item.file = file.isFile();
        item.size = file.length();

        // list() gives null for plain files and for unreadable directories, so both end up with a
        // child count of 0.
        String[] children = file.list();
        item.childCount = children == null ? 0 : children.length;
        item.modifiedTime = file.lastModified();
        // Folders keep whatever locked value they already had; only files take it from the
        // .file_locker suffix.
        if (item.file) {
            item.locked = item.path.endsWith(".file_locker");
        }
        // Drops any icon set before the refresh.
        item.icon = null;
    }

    public FileEntry(File file, String rootPath, boolean onSdCard) {
        this.rootPath = rootPath;
        this.onSdCard = onSdCard;
        FileEntry.populate(this, file);
    }

    /**
     * Sets only the root and the storage flag; every other field keeps its Java default.
     */
    public FileEntry(String rootPath, boolean onSdCard) {
        this.rootPath = rootPath;
        this.onSdCard = onSdCard;
    }

    public FileEntry(int id, String name, String path,
                     String rootPath, String parentPath, boolean onSdCard, boolean file,
                     long size, int childCount, long modifiedTime,
                     boolean locked, int lockedItemCount, long lockedTime) {
        this.id = id;
        this.name = name;
        // Goes through setPath so that pathHash is derived along with path.
        this.setPath(path);
        this.rootPath = rootPath;
        this.parentPath = parentPath;
        this.onSdCard = onSdCard;
        this.file = file;
        this.size = size;
        this.childCount = childCount;
        this.modifiedTime = modifiedTime;
        this.locked = locked;
        this.lockedItemCount = lockedItemCount;
        this.lockedTime = lockedTime;
    }

    /**
     * today holds day of month, zero-based month and year at indexes 0, 1 and 2, in the same form
     * Calendar returns them. A time from today shows only the clock, e.g. "14:05" in 24-hour mode.
     * An earlier day of the same year adds month and day. Any other year adds the year as well.
     */
    public String formatDate(Calendar calendar, final int[] today, boolean mode24) {
        final String pattern;
        long t;
        if (mode24) {
            pattern = "HH:mm";
        } else {
            pattern = "hh:mm a";
        }
        // Without a calendar or a complete today array, the full date with the year is used.
        if (calendar == null || today == null || today.length < 3) {
            t = this.modifiedTime;
            return AppUtils.formatDate(t, "MMM dd, yyyy " + pattern);
        }
        // Overwrites the caller's calendar time; the calendar's time zone decides which day the
        // entry falls on.
        calendar.setTimeInMillis(this.modifiedTime);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        String p;
        if (year == today[2]) {
            if (month == today[1] && day == today[0]) {
                p = pattern;
                t = this.modifiedTime;
            } else {
                p = "MMM dd " + pattern;
                t = this.modifiedTime;
            }
        } else {
            p = "MMM dd, yyyy " + pattern;
            t = this.modifiedTime;
        }
        return AppUtils.formatDate(t, p);
    }

    public String getAlias() {
        // A non-empty custom name takes priority; otherwise getName returns the name, with null
        // turned into "".
        if (!TextUtils.isEmpty(customName)) {
            return customName;
        }
        return getName();
    }

    public String getName() {
        return (name == null ? "" : name);
    }

    public void setPath(String value) {
        this.path = value;
        try {
            // Joins the decimal length with the absolute hash, e.g. length 4 and hash 1234 give
            // 41234. Math.abs(Integer.MIN_VALUE) stays negative, which puts a minus sign inside
            // the string; parsing then fails and the catch stores their sum instead. A null path
            // throws NullPointerException.
            this.pathHash = Long.parseLong("" + path.length() + Math.abs(path.hashCode()));
        } catch (NumberFormatException e) {
            this.pathHash = path.length() + Math.abs(path.hashCode());
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity only: two entries with the same path are not equal.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return path;
    }

    /**
     * Checks sources in order: the plain name when unlocked, then customName, then the decrypted
     * original name (files) or the marker file (folders). Last comes the stored name with the lock
     * decoration removed, e.g. ".photo.jpg.file_locker" becomes "photo.jpg".
     */
    public String resolveName(Context context, TelvaVan telvaVan) {
        if (!this.locked) {
            return getName();
        }
        if (!TextUtils.isEmpty(this.customName)) {
            return this.customName;
        }
        if (file && decryptState != 1) {
            // The lookup runs only once per entry: a stored decryptedName or a decryptState of 1
            // skips it.
            if (TextUtils.isEmpty(decryptedName)) {
                // When the cipher is not valid, nothing is decrypted and the stripped file name is
                // used.
                if (FileCipher.isValid()) {
                    TelvaVan.LockResult result = TelvaVan.getOriginalName(context, FileCipher.getInstance(), this);
                    decryptedName = result.originalName;
                    decryptState = result.resultCode;
                    if ("Password may be wrong".equals(result.errorMessage)) {
                        passwordFailed = true;
                    }
                }
            }
            // A lookup that produced no name falls through to the suffix-stripping fallback.
            if (!TextUtils.isEmpty(decryptedName))
                return decryptedName;
        }
        if (!file) {
            // A locked folder keeps its original name encrypted in this marker file inside the
            // folder.
            File markerFile = new File(this.path, ".locked_folder_name.file_locker");
            if (markerFile.exists()) {
                if (FileCipher.isValid()) {
                    String encryptedName = FileUtils.readFile(markerFile);
                    String origin = FileCipher.getInstance().decryptFileName(encryptedName);
                    // A null decryption result falls through to the stored name.
                    if (origin != null) {
                        return origin;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String alias = name;
        if (file) {
            // The leading dot is removed only for files; folder names are returned unchanged.
            if (alias.startsWith(".")) {
                alias = alias.substring(1);
            }
            if (alias.endsWith(".file_locker")) {
                // Because of the endsWith check, the last occurrence is always the suffix itself,
                // so only the suffix is cut.
                alias = alias.substring(0, alias.lastIndexOf(".file_locker"));
            }
        }
        return alias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order must match the parcel constructor exactly. Booleans are written as 1 or
        // 0, passwordFailed sits between locked and lockedItemCount, and icon is not written.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(rootPath);
        parcel.writeString(parentPath);
        parcel.writeInt(onSdCard ? 1 : 0);
        parcel.writeInt(file ? 1 : 0);
        parcel.writeLong(size);
        parcel.writeInt(childCount);
        parcel.writeLong(modifiedTime);
        parcel.writeInt(locked ? 1 : 0);
        parcel.writeInt(passwordFailed ? 1 : 0);
        parcel.writeInt(lockedItemCount);
        parcel.writeLong(lockedTime);
        parcel.writeInt(decryptState);
        parcel.writeString(decryptedName);
        parcel.writeString(customName);
        parcel.writeLong(pathHash);
        parcel.writeInt(hasPreviewIcon ? 1 : 0);
        parcel.writeInt(shared ? 1 : 0);
    }

    public FileEntry(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        // Assigned directly rather than through setPath, so the pathHash read back below is kept
        // as it was written.
        path = parcel.readString();
        rootPath = parcel.readString();
        parentPath = parcel.readString();
        onSdCard = parcel.readInt() == 1;
        file = parcel.readInt() == 1;
        size = parcel.readLong();
        childCount = parcel.readInt();
        modifiedTime = parcel.readLong();
        locked = parcel.readInt() == 1;
        passwordFailed = parcel.readInt() == 1;
        lockedItemCount = parcel.readInt();
        lockedTime = parcel.readLong();
        decryptState = parcel.readInt();
        decryptedName = parcel.readString();
        customName = parcel.readString();
        pathHash = parcel.readLong();
        hasPreviewIcon = parcel.readInt() == 1;
        shared = parcel.readInt() == 1;
    }

    public static final Creator<FileEntry> CREATOR = new Creator<FileEntry>() {

        @Override
        public FileEntry createFromParcel(Parcel parcel) {
            return new FileEntry(parcel);
        }

        @Override
        public FileEntry[] newArray(int i) {
            return new FileEntry[i];
        }

    };

}
