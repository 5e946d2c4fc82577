/*
 * Accepts every visible entry, but among hidden ones only .file_locker files and folders holding a
 * .locked_folder_name.file_locker marker.
 */
package app.filelock;

import java.io.File;
import java.io.FileFilter;

public final class LockedFileFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        if (!file.isHidden()) {
            return true;
        }
        if (file.isFile() && file.getName().endsWith(".file_locker")) {
            return true;
        }
        return file.isDirectory() && new File(file, ".locked_folder_name.file_locker").exists();
    }
}
