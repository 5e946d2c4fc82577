/*
 * Drives MainActivity's file list over real files: locking and unlocking single files and folders,
 * opening a locked file, sorting by lock time, and a session key that no longer fits. setUp writes
 * four files under the first storage root. start grants storage permission, launches the screen,
 * puts a PIN key in FileCipher.instance, answers the lock gate with RESULT_OK, and waits until
 * Docs shows and refreshing stops. The helpers find rows by the names the adapter resolves and lay
 * the RecyclerView out at a fixed size so view holders exist. toggle taps a row's lock button and
 * waits for the entry to flip. tearDown clears FileCipher so no key carries into the next test.
 */
package dev.soldavo.android.telvavan.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dev.soldavo.android.telvavan.ui.MainActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.o_2;
import androidx.recyclerview.widget.RecyclerView;

import app.filelock.FileUtils;
import app.lock.FileCipher;
import app.telvavan.actions.BaseActivity;

import dev.soldavo.android.telvavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telvavan.model.FileEntry;

/** Locking and unlocking files and folders from the main list, and opening a locked file. */
@RunWith(RobolectricTestRunner.class)
public class LockFilesTest {
    /**
     * Known plain bytes, compared with the locked file's content and with the decrypted copy made
     * for viewing.
     */
    private static final byte[] NOTE = "a note to keep private".getBytes();
    private Application app;
    private File root;
    private o_2 prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new o_2(4, app);
        root = new File(FileUtils.getStorageRoots(app)[0]);
        write(new File(root, "Docs/a.txt"), "first".getBytes());
        write(new File(root, "Docs/b.txt"), "second".getBytes());
        write(new File(root, "note.txt"), NOTE);
        write(new File(root, "x.txt"), "x".getBytes());
    }

    @After
    public void tearDown() {
        FileCipher.clear();
    }

    private static void write(File file, byte[] data) throws Exception {
        // Parent directories are created first, so Docs/a.txt can be written on a fresh root.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Starts the screen and answers its lock gate (101) as the lock screen does on the right PIN. */
    private MainActivity start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The key is in place before the gate's result is delivered, as the lock screen leaves it
        // after a right PIN.
        FileCipher.instance = new FileCipher("1234");
        // On launch the screen starts its lock gate; that is the next activity started for result,
        // and it is answered with RESULT_OK.
        Intent lockIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(lockIntent, Activity.RESULT_OK, null);
        // Loading runs off the main thread, so waitFor polls until Docs shows and the refresh
        // spinner has stopped.
        waitFor(() -> names(activity).contains("Docs") && !activity.swipeRefreshLayout.isRefreshing());
        return activity;
    }

    /** The names the rows show, in list order. */
    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (FileEntry entry : activity.fileListAdapter.fileItems) {
            // Names come from resolveName with the app context and fileCrypter, so a locked row
            // yields its original name while the key fits; the on-disk name is not used.
            names.add(entry.resolveName(activity.appContext, activity.fileCrypter));
        }
        return names;
    }

    private static View row(MainActivity activity, String name) {
        return rowAt(activity, names(activity).indexOf(name));
    }

    private static View rowAt(MainActivity activity, int position) {
        RecyclerView list = activity.fileListView;
        // The list is measured and laid out at 1080 by 4000 pixels so that view holders exist;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static FileEntry entry(MainActivity activity, String name) {
        // indexOf gives -1 for an unknown name, and get(-1) then throws.
        return activity.fileListAdapter.fileItems.get(names(activity).indexOf(name));
    }

    /** The text of the latest toast shown over the screen (a popup, see AppToast). */
    private String popupToast() {
        // AppToast shows as a PopupWindow, so the text is read from its toast_text_view; the
        // result is null when no popup has been shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup == null ? null : ((TextView) popup.getContentView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** Taps the row's lock button and waits until the file's lock state has flipped. */
    private static FileEntry toggle(MainActivity activity, String name) {
        FileEntry entry = entry(activity, name);
        // The flag is read before the click. The wait then compares it against the same entry
        // object, which the lock task updates in place.
        boolean locked = entry.locked;
        row(activity, name).findViewById(R.id.file_lock_btn_layout).performClick();
        // The wait also needs the progress view to leave VISIBLE, so the task has fully ended
        // before the test reads the files.
        waitFor(() -> entry.locked != locked && activity.updateProgressView.getVisibility() != View.VISIBLE);
        return entry;
    }

    @Test
    public void lockingAFileHidesItsNameAndBytesAndUnlockingBringsThemBack() throws Exception {
        // With show_hidden_name set to true, the row shows the on-disk name in
        // file_hidden_name_tv, as checked below.
        prefs.p("show_hidden_name", "true");
        MainActivity activity = start();

        FileEntry entry = toggle(activity, "note.txt");
        File locked = new File(entry.path);
        assertFalse(new File(root, "note.txt").exists());
        // The locked file is hidden by a leading dot and carries the .file_locker suffix. Its name
        // keeps no part of the original name, and its bytes differ from NOTE.
        assertTrue(locked.getName().startsWith(".") && locked.getName().endsWith(".file_locker"));
        assertFalse(locked.getName().contains("note"));
        assertFalse(Arrays.equals(NOTE, Files.readAllBytes(locked.toPath())));
        View row = row(activity, "note.txt");
        assertEquals("note.txt", text(row, R.id.file_name_tv).getText().toString());
        assertEquals(locked.getName(), text(row, R.id.file_hidden_name_tv).getText().toString());
        assertEquals(View.VISIBLE, text(row, R.id.file_hidden_name_tv).getVisibility());
        // After the lock, the repository reports that this root holds a locked file.
        assertTrue(activity.fileRepository.containsLockedFile(root.getAbsolutePath()));

        toggle(activity, "note.txt");
        assertFalse(locked.exists());
        assertArrayEquals(NOTE, Files.readAllBytes(new File(root, "note.txt").toPath()));
        // The same entry object points back at the original path once unlocked, so rows need not
        // be reloaded.
        assertEquals(new File(root, "note.txt").getAbsolutePath(), entry.path);
        row = row(activity, "note.txt");
        assertEquals("note.txt", text(row, R.id.file_name_tv).getText().toString());
        // Once the file is unlocked, the second name line is GONE rather than merely empty.
        assertEquals(View.GONE, text(row, R.id.file_hidden_name_tv).getVisibility());
    }

    @Test
    public void lockingAFolderLocksEveryFileBelowItAndTheToastCountsThem() throws Exception {
        MainActivity activity = start();
        File docs = new File(root, "Docs");

        toggle(activity, "Docs");
        // The toast counts done over total, here 2/2, followed by the folder's absolute path; the
        // same form is used for unlocking below.
        waitFor(() -> ("Locked 2/2 files in " + docs.getAbsolutePath()).equals(popupToast()));
        String[] lockedNames = docs.list();
        // Both files are renamed in place inside Docs, so the folder still lists two names, each
        // ending in the locked suffix.
        assertEquals(2, lockedNames.length);
        for (String name : lockedNames) {
            assertTrue(name, name.endsWith(".file_locker"));
        }

        toggle(activity, "Docs");
        waitFor(() -> ("Unlocked 2/2 files in " + docs.getAbsolutePath()).equals(popupToast()));
        assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(docs, "a.txt").toPath()));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(new File(docs, "b.txt").toPath()));
    }

    @Test
    public void openingALockedFileViewsADecryptedCopyThatIsRemovedOnReturn() throws Exception {
        MainActivity activity = start();
        FileEntry entry = toggle(activity, "note.txt");

        // Tapping a locked file's item decrypts a copy into getFilesDir under its original name
        // and starts a viewer for result.
        row(activity, "note.txt").findViewById(R.id.file_item_layout).performClick();
        final ShadowActivity.IntentForResult[] viewer = new ShadowActivity.IntentForResult[1];
        // The short-circuit keeps the first captured intent, so a later poll cannot replace it
        // with null.
        waitFor(() -> viewer[0] != null || (viewer[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(105, viewer[0].requestCode);
        assertEquals(Intent.ACTION_VIEW, viewer[0].intent.getAction());
        // 105 is the viewer's request code, and the MIME type follows the .txt extension of the
        // original name.
        assertEquals("text/plain", viewer[0].intent.getType());
        File copy = new File(activity.getFilesDir(), "note.txt");
        assertEquals("note.txt", viewer[0].intent.getData().getLastPathSegment());
        assertArrayEquals(NOTE, Files.readAllBytes(copy.toPath()));
        // The locked file stays on disk, and the entry stays locked, while the copy is being
        // viewed.
        assertTrue(new File(entry.path).exists());
        assertTrue(entry.locked);

        // The viewer's result deletes the decrypted copy and leaves the locked file in place.
        shadowOf(activity).receiveResult(viewer[0].intent, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
        assertTrue(new File(entry.path).exists());
    }

    @Test
    public void aWriteThatRunsOutOfSpaceIsReportedAsFailed() {
        // every write to /dev/full fails with "no space left on device"
        assertFalse(FileUtils.writeFile(Robolectric.buildActivity(BaseActivity.class).get(), null, "name", new File("/dev/full")));
    }

    @Test
    public void sortByLockedTimePutsTheLastLockedFirst() throws Exception {
        MainActivity activity = start();
        toggle(activity, "note.txt");
        // The sleep gives x.txt a later lock time than note.txt, so their order comes from time
        // and not from a tie.
        Thread.sleep(20);
        toggle(activity, "x.txt");

        // Sorting by lock time puts the last-locked x.txt before note.txt; sorting by name then
        // puts note.txt first.
        activity.selectMenuItem(R.id.menu_sort_by_locked_time);
        waitFor(() -> !activity.swipeRefreshLayout.isRefreshing() && names(activity).size() == 4);
        List<String> names = names(activity);
        assertTrue(names.toString(), names.indexOf("x.txt") < names.indexOf("note.txt"));

        activity.selectMenuItem(R.id.menu_sort_by_name);
        waitFor(() -> !activity.swipeRefreshLayout.isRefreshing() && names(activity).size() == 4);
        names = names(activity);
        assertTrue(names.toString(), names.indexOf("note.txt") < names.indexOf("x.txt"));
    }

    @Test
    public void aFileTheKeyCannotOpenShowsInTheWarningColourAndFailsToUnlock() throws Exception {
        MainActivity activity = start();
        FileEntry entry = toggle(activity, "note.txt");
        String lockedName = entry.getName();

        // The session now holds another key, as after the files were locked under an old one.
        FileCipher.instance = new FileCipher("9999");
        // After a refresh under the other key, the locked name no longer resolves, so note.txt
        // drops out of the list.
        activity.refreshFileList(false, true);
        waitFor(() -> !names(activity).contains("note.txt") && !activity.swipeRefreshLayout.isRefreshing());
        int position = 0;
        // The row is found by its stored on-disk name, since resolving no longer gives note.txt.
        while (!activity.fileListAdapter.fileItems.get(position).getName().equals(lockedName)) {
            position++;
        }
        View row = rowAt(activity, position);
        // A row whose name cannot be resolved shows the raw locked name in lock_pin_wrong_color.
        assertEquals(app.getResources().getColor(R.color.lock_pin_wrong_color), text(row, R.id.file_name_tv).getCurrentTextColor());
        assertEquals(lockedName, text(row, R.id.file_name_tv).getText().toString());

        row.findViewById(R.id.file_lock_btn_layout).performClick();
        // Unlocking with the wrong key shows the password error toast, and the locked file stays
        // without note.txt coming back.
        waitFor(() -> ShadowToast.showedToast("Password may be wrong error, please try again"));
        assertTrue(new File(entry.path).exists());
        assertFalse(new File(root, "note.txt").exists());
    }
}
