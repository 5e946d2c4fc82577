/*
 * Accepts names containing filterText, ignoring case under the default locale; an empty filterText
 * accepts every name, and "Photo.JPG" matches "jpg".
 */
package app.filelock;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class NameContainsFilter implements FilenameFilter {
    public final String filterText;

    public NameContainsFilter(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public final boolean accept(File dir, String name) {
        Locale locale = Locale.getDefault();
        return name.toLowerCase(locale).contains(this.filterText.toLowerCase(locale));
    }
}
