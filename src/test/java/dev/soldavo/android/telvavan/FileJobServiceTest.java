/*
 * Runs the file-scanning job through JobScheduler and checks what it leaves in LockedFileDatabase.
 * Each test makes real files under the first storage root and runs the job, through
 * runScheduledJob or by calling onStartJob itself. It then idles the service's handler-thread
 * looper, so the scan ends on the test thread before any query. Every query goes through the same
 * LockedFileDatabase the app reads. The later tests check that a MainActivity listing drops rows
 * whose files are gone, and that a rescan keeps a stored lock time.
 */
package dev.soldavo.android.telvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Parcel;

import androidx.lifecycle.o_2;

import app.filelock.FileUtils;
import app.filelock.LockedFileDatabase;

import dev.soldavo.android.telvavan.file.FileJobService;
import dev.soldavo.android.telvavan.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telvavan.model.FileEntry;

@RunWith(RobolectricTestRunner.class)
public class FileJobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every file is created below this root, and the search queries filter on it, so rows the job
     * stores under any other root would not be found.
     */
    private final String root = FileUtils.getStorageRoots(app)[0];
    private final LockedFileDatabase db = new LockedFileDatabase(app);

    /** Runs the job the way JobScheduler does: start it, let its thread work, see it finished. */
    private void runScheduledJob() {
        FileJobService.scheduleJob(app);
        // The pending job is looked up by id 2, the id scheduleJob is expected to use; any other
        // id leaves job null and the next line throws.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(FileJobService.class.getName(), job.getService().getClassName());
        FileJobService service = Robolectric.buildService(FileJobService.class).create().get();
        // An empty parcel is enough for the parameters here. A true return means the work goes on
        // on the service's own thread, so that looper must be idled next.
        assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())));
        // Idling the handler thread's looper runs every queued scan message on the test thread;
        // without it the database would still be empty at the checks below.
        shadowOf(service.handlerThread.getLooper()).idle();
        // This turns true only once the service calls jobFinished, so it checks that the scan
        // reports its end rather than leaving the job running.
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void filesBelowTheRootAreFoundBySearchAfterTheJob() throws Exception {
        File dir = new File(root, "Pictures/trip");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "beach.jpg").createNewFile());

        runScheduledJob();

        // The value returned for update_internal_files_last_time must begin with the root path and
        // a colon, which ties the record to the root that was scanned.
        assertTrue(new o_2(4, app).c("update_internal_files_last_time").startsWith(root + ":"));
        // the main screen's search query
        ArrayList<FileEntry> found = db.getFiles("(name LIKE ?) AND root=?", new String[]{"%beach%", root});
        // There is exactly one hit for the pattern %beach% under this root, and its path is the
        // file's absolute path.
        assertEquals(1, found.size());
        assertEquals(new File(dir, "beach.jpg").getAbsolutePath(), found.get(0).path);
    }

    @Test
    public void theNextRunOnTheSameServiceScansAgain() throws Exception {
        // One service object serves both runs, so any state it keeps between onStartJob calls must
        // not stop the second scan.
        FileJobService service = Robolectric.buildService(FileJobService.class).create().get();
        for (String name : new String[]{"first.txt", "second.txt"}) {
            File file = new File(root, name);
            assertTrue(file.createNewFile());
            // Each pass creates a new file before starting the job. If the service skipped its
            // second run, second.txt would have no row and the second iteration would fail.
            assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())));
            shadowOf(service.handlerThread.getLooper()).idle();
            assertEquals(1, db.getFiles("path=?", new String[]{file.getAbsolutePath()}).size());
        }
    }

    @Test
    public void filesRemovedFromDiskDropOutOnTheNextListing() throws Exception {
        File dir = new File(root, "Documents");
        assertTrue(dir.mkdirs());
        File kept = new File(dir, "kept.txt");
        File removed = new File(dir, "removed.txt");
        assertTrue(kept.createNewFile());
        assertTrue(removed.createNewFile());
        runScheduledJob();
        // The first scan stored the file that is about to be deleted, so its later absence comes
        // from the listing and not from a missed scan.
        assertEquals(1, db.getFiles("path=?", new String[]{removed.getAbsolutePath()}).size());

        assertTrue(removed.delete());
        // The listing gets the Documents directory and the root in its string array, and runs on
        // the test thread through loadInBackground instead of through a LoaderManager.
        MainActivity.UpdateFilesTaskLoader listing = new MainActivity.UpdateFilesTaskLoader(app, null, db, null, null,
                new String[]{dir.getAbsolutePath(), root, null}, null, false, false, false);
        // registerListener is given id 1 and an empty callback, so the loader has a listener in
        // place before it loads.
        listing.registerListener(1, (loader, data) -> { });
        listing.loadInBackground();

        // The listing keeps the row of the file still on disk and removes the one whose file was
        // deleted, without another job run.
        assertEquals(1, db.getFiles("path=?", new String[]{kept.getAbsolutePath()}).size());
        assertEquals(0, db.getFiles("path=?", new String[]{removed.getAbsolutePath()}).size());
    }

    @Test
    public void aRescanFromDiskKeepsTheLockTime() throws Exception {
        File dir = new File(root, "Locked");
        assertTrue(dir.mkdirs());
        // The name begins with a dot and ends in .file_locker, the on-disk form of a locked file
        // that LockFilesTest checks.
        File locked = new File(dir, ".20240101_000000_1.file_locker");
        assertTrue(locked.createNewFile());
        // The row is stored with lockedTime 1234 before any scan runs, so the job finds an
        // existing row for this path.
        FileEntry entry = new FileEntry(locked, root, false);
        entry.lockedTime = 1234L;
        db.updateFile(entry);

        runScheduledJob();

        // After the rescan the row still carries 1234, so the scan does not overwrite the lock
        // time of a row it finds again.
        assertEquals(1234L, db.getFiles("path=?", new String[]{locked.getAbsolutePath()}).get(0).lockedTime);
    }
}
