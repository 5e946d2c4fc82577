/*
 * Robolectric tests drive MainActivity through its storage listing, lock gate, options menu,
 * search, tip cards and storage-permission flow. setUp writes a small tree under the first storage
 * root: Docs with files of 5 and 7 bytes, an empty Music folder, and a 3-byte note.txt. Each test
 * launches the activity and then answers the lock request with unlock, because the list is only
 * checked after that answer. Loading runs off the main thread, so waitFor keeps advancing the main
 * looper until the adapter's names match and refreshing has stopped. row forces a layout so that
 * view holders exist before their texts are read.
 */
package dev.soldavo.android.telvavan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.lifecycle.o_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.filelock.FileUtils;
import app.lock.FileCipher;

import dev.soldavo.android.telvavan.R;
import dev.soldavo.android.telvavan.billing.BillingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import telvavan.model.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private File root;
    /**
     * Built over the same application the activity runs in, and given the same string keys the
     * activity uses, so tests can check and seed stored choices.
     */
    private o_2 prefs;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = new o_2(4, app);
        // The tests later expect currentPath to equal this root's absolute path after going back.
        root = new File(FileUtils.getStorageRoots(app)[0]);
        // Sizes are chosen so that rows read "5 B" and "3 B", and Docs holds exactly two entries
        // so its row reads "2 items".
        write(new File(root, "Docs/a.txt"), 5);
        write(new File(root, "Docs/b.txt"), 7);
        new File(root, "Music").mkdirs();
        write(new File(root, "note.txt"), 3);
    }

    private static void write(File file, int size) throws IOException {
        // The parent folders are created first so that nested paths such as Docs/a.txt can be
        // written; the result is ignored because mkdirs returns false when the folder already
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero; only the length matters for the size column.
            out.write(new byte[size]);
        }
    }

    private ActivityController<MainActivity> launch(boolean grantStorage) {
        if (grantStorage) {
            // Storage is granted only on request; passing false exercises the permission request
            // and the dialog.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup runs create, start and resume, and the lock request is started during resume, so
        // it is already pending when unlock reads it.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The lock gate started at resume (request 101) answers RESULT_OK. */
    private static MainActivity unlock(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        // getNextStartedActivityForResult removes the oldest pending request, so this assumes the
        // lock request is the first one started.
        Intent lockIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(lockIntent, Activity.RESULT_OK, null);
        return activity;
    }

    /** Waits until the condition holds and still holds once the screen has settled. */
    static void waitFor(BooleanSupplier condition) {
        // The loop runs at most 200 rounds, each advancing the looper by at least 50 ms and
        // sleeping 20 ms of real time, which is roughly 10 s of looper time before it gives up.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                // A first match is not trusted: after 500 ms more of looper time the condition
                // must still hold, so a list that matches just before another reload starts does
                // not pass.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // idleFor only runs main-looper tasks, so the real sleep gives work on other
                // threads time to post its results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's fileItems rather than from views, so their order is the
        // adapter order even for rows that were never laid out.
        for (FileEntry entry : activity.fileListAdapter.fileItems) {
            names.add(entry.getName());
        }
        return names;
    }

    private static void waitForNames(MainActivity activity, String... expected) {
        // Requiring the refresh indicator to be off keeps the assertions from running while a load
        // is still in progress.
        waitFor(() -> names(activity).equals(Arrays.asList(expected))
                && !activity.swipeRefreshLayout.isRefreshing());
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.fileListView;
        // Robolectric does not lay out views by itself; measuring at exactly 1080x1920 and laying
        // out binds the first rows, so findViewHolderForAdapterPosition is not null for on-screen
        // positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInternalStorageOpensFoldersAndGoesBack() {
        MainActivity activity = unlock(launch(true));
        // Folders are expected before files and in name order, which puts Docs at position 1 and
        // note.txt at 3.
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        View docs = row(activity, 1);
        assertEquals("Docs", text(docs, R.id.file_name_tv));
        assertEquals("2 items", text(docs, R.id.file_note_2_tv));
        assertEquals("3 B", text(row(activity, 3), R.id.file_note_2_tv));

        // The click goes to file_item_layout inside the row, the view that opens the folder, not
        // to the row's itemView.
        docs.findViewById(R.id.file_item_layout).performClick();
        waitForNames(activity, "a.txt", "b.txt");
        // The size of a.txt is read only after the progress view is gone.
        waitFor(() -> activity.updateProgressView.getVisibility() == View.GONE);
        assertEquals("5 B", text(row(activity, 0), R.id.file_note_2_tv));

        // Back inside Docs returns to the root; a second back at the root finishes the activity.
        activity.onBackPressed();
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        assertEquals(root.getAbsolutePath(), activity.currentPath);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheAppLocksItAgainOnReturn() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = unlock(controller);
        // Going to the background and back makes resume start the lock request again; unlock
        // already took the first one, so the next entry is the new request with code 101.
        controller.pause().stop();
        controller.restart().start().resume();
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(!activity.isUnlocked);
    }

    @Test
    public void pullToRefreshReloadsTheFolder() throws Exception {
        MainActivity activity = unlock(launch(true));
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        write(new File(root, "new.txt"), 1);
        // The private mListener field of SwipeRefreshLayout is read by reflection so the same
        // callback a pull gesture triggers can be called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        // new.txt falls between Music and note.txt in name order.
        waitForNames(activity, "Android", "Docs", "Music", "new.txt", "note.txt");
    }

    @Test
    public void optionMenuSortsSwitchesLayoutShowsHiddenFilesAndReportsNoSdCard() throws Exception {
        // The dot file is written before launch and stays out of the list until hidden files are
        // shown.
        write(new File(root, ".hidden"), 1);
        MainActivity activity = unlock(launch(true));
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");

        activity.optionMenuLayout.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Sorting by name is the current choice, so its item is disabled; choosing locked time
        // enables the name item and disables the chosen one.
        assertTrue(!popup.getMenu().findItem(R.id.menu_sort_by_name).isEnabled());
        shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.menu_sort_by_locked_time));
        assertEquals("last_locked_time", prefs.c("sort_by_column"));
        assertTrue(activity.sortByNameItem.isEnabled());
        assertTrue(!activity.sortByLockedTimeItem.isEnabled());
        // Only the count is checked here, because the order under locked-time sorting is not
        // asserted.
        waitFor(() -> names(activity).size() == 4 && !activity.swipeRefreshLayout.isRefreshing());

        // selectMenuItem is called directly, without opening the popup; the grid choice is stored
        // as "1".
        activity.selectMenuItem(R.id.menu_show_as_grid);
        assertEquals("1", prefs.c("selected_show_option"));
        assertTrue(!activity.showAsGridItem.isEnabled());
        waitFor(() -> names(activity).size() == 4 && !activity.swipeRefreshLayout.isRefreshing());

        activity.selectMenuItem(R.id.menu_sort_by_name);
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        activity.selectMenuItem(R.id.menu_show_hidden_files);
        // .hidden sorts after the folders and before note.txt.
        waitForNames(activity, "Android", "Docs", "Music", ".hidden", "note.txt");

        activity.selectMenuItem(R.id.menu_sd_card_storage);
        // The test environment has no SD card, so choosing that storage only shows a toast.
        assertEquals("No SD card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAsGridPutsCellsSideBySideAndKeepsTheChoice() {
        MainActivity activity = unlock(launch(true));
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        activity.selectMenuItem(R.id.menu_show_as_grid);
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        // In the grid the first two cells share a top edge and sit left to right; in the list they
        // share a left edge and stack.
        assertEquals(row(activity, 0).getTop(), row(activity, 1).getTop());
        assertTrue(row(activity, 0).getLeft() < row(activity, 1).getLeft());

        activity.selectMenuItem(R.id.menu_show_as_list);
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        assertEquals(row(activity, 0).getLeft(), row(activity, 1).getLeft());
        assertTrue(row(activity, 0).getTop() < row(activity, 1).getTop());

        // The grid choice is made and then a second activity is launched, which must show cells
        // side by side, so the choice is kept across launches; cell 1 is Docs.
        activity.selectMenuItem(R.id.menu_show_as_grid);
        MainActivity again = unlock(launch(true));
        waitForNames(again, "Android", "Docs", "Music", "note.txt");
        assertEquals(row(again, 0).getTop(), row(again, 1).getTop());
        row(again, 1).findViewById(R.id.file_item_layout).performClick();
        waitForNames(again, "a.txt", "b.txt");
    }

    @Test
    public void searchListsMatchingFilesAndClosingReturnsToTheFolder() {
        MainActivity activity = unlock(launch(true));
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        // The search starts only after the key "update_internal_files_last_time" has a value.
        waitFor(() -> prefs.c("update_internal_files_last_time") != null);

        activity.searchMenuLayout.performClick();
        // ".txt" matches files in several folders; their order is not fixed, so the test checks
        // the count and uses containsAll and indexOf.
        activity.searchView.setQuery(".txt", false);
        List<String> found = Arrays.asList("a.txt", "b.txt", "note.txt");
        waitFor(() -> names(activity).size() == 3 && names(activity).containsAll(found));
        int a = names(activity).indexOf("a.txt");
        // In search results the third note shows the file's absolute path.
        assertEquals(new File(root, "Docs/a.txt").getAbsolutePath(),
                text(row(activity, a), R.id.file_note_3_tv));

        activity.searchView.setQuery("", false);
        // With an empty query the list stays hidden rather than showing the folder again.
        assertEquals(View.INVISIBLE, activity.fileListView.getVisibility());

        // Back closes the search, brings back the folder listing and hides the search bar.
        activity.onBackPressed();
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        assertEquals(View.GONE, activity.searchViewLayout.getVisibility());
    }

    @Test
    public void guideTipClosesForGoodAndOpensSettings() {
        MainActivity activity = unlock(launch(true));
        View guide = activity.findViewById(R.id.guide_tip_card_layout);
        // The guide tip shows on the first launch; clicking it opens settings, and its close
        // button hides it.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.guide_tip_card_close_btn).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The new launch is never unlocked, so the card's state is set before the lock is
        // answered; it stays hidden, which means closing it was stored.
        MainActivity again = launch(true).get();
        assertEquals(View.GONE, again.findViewById(R.id.guide_tip_card_layout).getVisibility());
    }

    @Test
    public void backFromSettingsAfterAChangeReloadsTheList() throws Exception {
        MainActivity activity = unlock(launch(true));
        waitForNames(activity, "Android", "Docs", "Music", "note.txt");
        // A FileCipher instance is set for this test and cleared on its last line.
        FileCipher.instance = new FileCipher("1234");
        activity.findViewById(R.id.guide_tip_card_layout).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Settings is opened for a result with code 104; a result carrying is_needed_to_reload set
        // to true makes the list reload and pick up new.txt, which is written in between.
        assertEquals(104, settings.requestCode);
        write(new File(root, "new.txt"), 1);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK,
                new Intent().putExtra("is_needed_to_reload", true));
        waitForNames(activity, "Android", "Docs", "Music", "new.txt", "note.txt");
        FileCipher.clear();
    }

    @Test
    public void donateTipShowsAfterTenOpensAndOpensBilling() {
        // The seeded values are tip off, a count of 10, and the last tip change at the current
        // time.
        prefs.p("show_donate_tip", "false");
        prefs.p("open_app_count", "10");
        prefs.p("tip_change_last_time", Long.toString(System.currentTimeMillis()));
        // This first launch raises the count to 11 and leaves the card hidden; the card appears
        // only on the next launch, and clicking it starts BillingActivity.
        MainActivity first = launch(true).get();
        assertEquals(View.GONE, first.donateTipCard.getVisibility());
        assertEquals("11", prefs.c("open_app_count"));

        MainActivity activity = unlock(launch(true));
        assertEquals(View.VISIBLE, activity.donateTipCard.getVisibility());
        activity.donateTipCard.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionRequestsThenLeadsToAppSettings() {
        // Without the permission, the resume after unlocking requests it with code 100, and
        // denying the request finishes the activity.
        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = unlock(controller);
        controller.pause().resume();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // Each call removes one pending entry of the first activity, and the loop stops once none
        // is left.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission request of the first run
        }

        // On a second denied launch a dialog appears instead; its positive button opens the app's
        // details screen in system settings for a result.
        ActivityController<MainActivity> second = launch(false);
        MainActivity again = unlock(second);
        second.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    }
}
