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

    @Test
    public void scheduledJobListsFilesBelowTheRootIntoTheFilesTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileJobService.scheduleJob(app);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(FileJobService.class.getName(), job.getService().getClassName());

        String root = FileUtils.getStorageRoots(app)[0];
        File dir = new File(root, "Pictures/trip");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "beach.jpg").createNewFile());

        FileJobService service = Robolectric.buildService(FileJobService.class).create().get();
        Parcel parcel = Parcel.obtain();
        JobParameters params = JobParameters.CREATOR.createFromParcel(parcel);
        assertTrue(service.onStartJob(params));
        shadowOf(service.handlerThread.getLooper()).idle();

        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(new o_2(4, app).c("update_internal_files_last_time").startsWith(root + ":"));
        // the search's query
        ArrayList<FileEntry> found = new LockedFileDatabase(app).getFiles("(name LIKE ?) AND root=?", new String[]{"%beach%", root});
        assertEquals(1, found.size());
        assertEquals(new File(dir, "beach.jpg").getAbsolutePath(), found.get(0).path);
    }
}
