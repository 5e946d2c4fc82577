/*
 * Robolectric tests of app-level plumbing. One test checks that o_2 writes reach a content
 * observer with the key and value in the URI. The other rebuilds an older install's state and runs
 * XApplication.onCreate again to check that the version upgrade steps run. Both tests use the real
 * application object and the real preference provider.
 */
package dev.soldavo.android.telvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.o_2;

import app.filelock.LockedFileDatabase;
import app.telvavan.ui.AppConstants;

import dev.soldavo.android.telvavan.common.XApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telvavan.model.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void preferenceReadsBackAndNotifiesObserverWithKeyAndValue() {
        XApplication app = (XApplication) RuntimeEnvironment.getApplication();
        final List<Uri> changes = new ArrayList<>();
        // notifyForDescendants true lets the observer catch the per-key URIs below the preference
        // URI.
        app.getContentResolver().registerContentObserver(AppConstants.PREFERENCE_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        o_2 prefs = new o_2(4, app);
        prefs.p("sort_by_column", "name");
        // The second write to the same key exercises the update path of p instead of the insert.
        prefs.p("sort_by_column", "last_locked_time");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("last_locked_time", prefs.c("sort_by_column"));
        // Example: the expected change is the preference URI followed by
        // /update/sort_by_column/last_locked_time.
        assertTrue(changes.toString(), changes.contains(Uri.parse(AppConstants.PREFERENCE_URI + "/update/sort_by_column/last_locked_time")));
    }

    @Test
    public void upgradeStepsRunOnVersionChange() throws Exception {
        XApplication app = (XApplication) RuntimeEnvironment.getApplication();
        // the first start (no version stored) already ran every step
        assertEquals(26, app.prefs.a("version_code"));
        assertEquals("true", app.prefs.c("show_guide_tip"));

        // an install from version 2 still holds a locked file without the leading dot
        File dir = new File(app.getFilesDir(), "docs");
        assertTrue(dir.mkdirs());
        File locked = new File(dir, "note.txt.file_locker");
        assertTrue(locked.createNewFile());
        // Registers the file in the locked-file database, where the upgrade can find it.
        new LockedFileDatabase(app).updateFile(new FileEntry(locked, dir.getParent(), false));
        app.prefs.p("version_code", "2");
        app.prefs.p("show_guide_tip", "false");

        // Calling onCreate again with version 2 stored reruns the later steps: the file gains a
        // leading dot and the tip flag is reset.
        app.onCreate();

        assertEquals(26, app.prefs.a("version_code"));
        assertEquals("true", app.prefs.c("show_guide_tip"));
        assertFalse(locked.exists());
        assertTrue(new File(dir, ".note.txt.file_locker").exists());
    }
}
