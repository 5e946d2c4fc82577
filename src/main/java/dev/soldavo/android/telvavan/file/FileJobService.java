/*
 * Keeps the locked-file database in step with device storage by walking each storage root from a
 * periodic background job. scheduleJob registers a persisted periodic job with id 2 unless one is
 * already pending. When the job runs, onStartJob posts message 1 to a FileUpdateHandler on a
 * private HandlerThread created in onCreate. Message 1 records every entry under the internal and
 * SD card roots and then calls requestJobFinish. That sets the shared cancelled flag, drops
 * pending scans and puts message 2 first in the queue, which calls jobFinished and clears the
 * flag. onStopJob uses the same finish path, and the handler's lock orders it against onStartJob.
 */
package dev.soldavo.android.telvavan.file;

import debug.DebugLog;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;

import androidx.lifecycle.o_2;

import app.ads.JobInfoHelper;

import app.filelock.FileUtils;
import app.filelock.LockedFileDatabase;

import app.telvavan.ui.AppConstants;

import telvavan.model.FileEntry;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

public class FileJobService extends JobService {

    public static void scheduleJob(Context context) {
        Logger.info(LOG_TAG + "startService");

        // Schedule a persistent periodic job for this JobService,
        // job id = 2;
        JobScheduler scheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );

        // getSystemService can return null, in which case nothing is scheduled and only an error
        // is logged.
        if (scheduler == null) {
            Logger.error(LOG_TAG + "startService: jobScheduler is null");
            return;
        }

        // check if the job is already pending
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A pending job keeps the existing schedule. From N on, the check goes to
            // JobInfoHelper.findPendingJob; older releases search all pending jobs for id 2.
            if (JobInfoHelper.findPendingJob(scheduler) != null) {
                Logger.warn(LOG_TAG + "startService:job has already been queued");
                return;
            }
        }
        else {
            for (JobInfo info : scheduler.getAllPendingJobs())
            {
                if (info.getId() == 2)
                {
                    Logger.warn(LOG_TAG + "startService:job has already been queued");
                    return;
                }
            }
        }


        // Id 2 is the id the pre-N loop looks for. Persisted keeps the schedule across reboots,
        // and the period is AppConstants.SESSION_TIMEOUT_MILLIS.
        JobInfo.Builder builder = new JobInfo.Builder( 2, new ComponentName( context, FileJobService.class ) );
        builder.setPersisted(true);
        builder.setPeriodic(AppConstants.SESSION_TIMEOUT_MILLIS);
        builder.setExtras(new PersistableBundle());

        scheduler.schedule(builder.build());
        Logger.info(LOG_TAG + "startService:scheduled");
    }

    // Task handler
    public FileUpdateHandler handler;
    public HandlerThread handlerThread;

    @Override
    public final void onDestroy() {
        Logger.info(LOG_TAG + "onDestroy");

        //discard any update or finish messages which haven't yet been handled
        synchronized (handler) {
            // This holds the same monitor as the synchronized requestJobFinish, so these removals
            // cannot interleave with it queuing a finish message.
            handler.removeMessages(1);
            handler.removeMessages(2);
        }

        //quitSafely stops the thread looper, so no more messages can be processed
        //after it finishes handling the current message (if any).
        handlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(LOG_TAG + "onStartCommand");
        if (intent != null) {
            if (intent.getAction() != null) {
                Logger.info(DebugLog.newBuilder("FileJobService:", "onStartCommand: action=").append(intent.getAction()).toString());
            }
        }
        // Start intents only get logged here; the scan work is driven by onStartJob.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The parameters are kept so that message 2 on the handler thread can pass them to
     * jobFinished. Each start replaces them.
     */
    public JobParameters jobParameters;
    @Override
    public final boolean onStartJob(JobParameters params) {
        DebugLog.appendAndLog( DebugLog.newBuilder("FileJobService:", "onStartJob: "), params != null);
        jobParameters = params;

        // call to execute the initiation code
        synchronized (handler) {
            // The cancelled check and the post happen under the handler lock, so requestJobFinish
            // cannot slip in between them. Returning true tells the scheduler the work goes on
            // until jobFinished. False reports no work when the thread is dead or a finish is
            // still pending.
            if (!handler.getLooper().getThread().isAlive()) {
                Logger.error(handler.logTag + "startUpdateAllFiles:thread not alive");
            } else if (!handler.cancelled.get()) {
                Message m = Message.obtain();
                m.what = 1;
                handler.sendMessage(m);
                return true;
            } else {
                Logger.error(handler.logTag + "startUpdateAllFiles:requested cancel");
            }
        }
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // callback: mandatory

        //tell the handler to stop processing messages for this job, because we are going to
        // to finish the job
        DebugLog.appendAndLog( DebugLog.newBuilder("FileJobService:", "onStopJob: "), params != null);

        //tell the handler that the job is finished, and any messages which haven't yet
        //been handled must be discarded
        handler.requestJobFinish();
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info(LOG_TAG + "onCreate");
        // The thread is started before the handler is built, because the handler needs its looper.
        // onDestroy later quits it.
        handlerThread = new HandlerThread("FileJobService_TaskHandlerThread");
        handlerThread.start();
        handler = new FileUpdateHandler(this, this, handlerThread.getLooper());
    }

    public static final class FileUpdateHandler extends Handler {
        // set once a finish has been requested; stops scanning and new update requests
        public AtomicBoolean cancelled = new AtomicBoolean(false);

        /**
         * These hold the storage roots from the last scan. A null root from
         * FileUtils.getStorageRoots leaves the earlier value in place.
         */
        public String internalPath;
        public String sdcardPath;

        public String logTag;
        public Context context;
        public o_2 preferences;
        public FileJobService jobService;

        // this job repository
        public LockedFileDatabase fileRepository;

        public FileUpdateHandler(Context context, FileJobService jobService, Looper looper) {
            super(looper);
            // This gives "FileJobService:FileUpdateHandler:" as the prefix for this handler's log
            // lines.
            logTag = FileJobService.LOG_TAG + FileUpdateHandler.class.getSimpleName() + ":";
            this.context = context;
            this.fileRepository = new LockedFileDatabase(context);
            this.preferences = new o_2(4, context);
            this.jobService = jobService;
        }

        /**
         * storages holds {root being scanned, internal path, SD card path}. An entry under the SD
         * card path is tagged with the SD card root, and anything else with the internal root. The
         * walk goes depth first and writes and counts each entry before its children, so a folder
         * with two files and a subfolder holding two files returns 5. A set cancelled flag stops
         * the walk with the partial count, and a null listFiles result counts 0.
         */
        public final int scanDirectory(File directory, String[] storages) {
            if (cancelled.get()) return 0;
            int count = 0;
            File[] files = directory.listFiles();
            if (files == null) return 0;
            boolean foundSDCard = storages[2] != null && directory.getAbsolutePath().startsWith(storages[2]);
            for(File f : files){
                FileEntry entry = new FileEntry((foundSDCard)? storages[2] :storages[1], foundSDCard);
                FileEntry.populate(entry, f);

                // Only entries whose file flag is false ask the repository for their locked state.
                // Others keep what FileEntry.populate set.
                if (!entry.file) {
                    entry.locked = fileRepository.containsLockedFile(entry.path);
                }

                // update to repository
                fileRepository.updateFile(entry);
                count++;
                if (cancelled.get()) return count;

                if (f.isDirectory()) {
                    count += scanDirectory(f, storages);
                }

            }
            return count;
        }

        @Override
        public final void handleMessage(Message msg) {
            Logger.info(logTag + "handleMessage:msg=" + msg.what);

            switch (msg.what){
                case 1:
                    // Index 0 feeds internalPath and index 1 feeds sdcardPath.
                    String[] storages = FileUtils.getStorageRoots(context);

                    if (storages[0] != null) {
                        internalPath = storages[0];
                    }
                    if (storages[1] != null) {
                        sdcardPath = storages[1];
                    }
                    Logger.info(logTag + "updateStoragePaths: "
                            + internalPath + " " + sdcardPath);

                    // scan internal
                    if (internalPath != null) {
                        long start = System.currentTimeMillis();
                        int count = scanDirectory( new File(internalPath), new String[]{internalPath, internalPath, sdcardPath});
                        if (!cancelled.get()) {
                            // The "root:millis" timestamp is written only when no finish request
                            // cut the scan short.
                            preferences.p("update_internal_files_last_time",
                                   internalPath + ":" + System.currentTimeMillis());
                        }
                        Logger.info(logTag + "updateAllFiles:"
                                        + internalPath
                                        + ", time=" + (System.currentTimeMillis() - start)
                                        + ", count=" + count);
                    }

                    // scan sdcard
                    if (sdcardPath != null) {
                        long start = System.currentTimeMillis();
                        int count = scanDirectory( new File(sdcardPath), new String[]{sdcardPath, internalPath, sdcardPath});
                        if (!cancelled.get()) {
                            preferences.p("update_sdcard_files_last_time",
                                    sdcardPath + ":" + System.currentTimeMillis());
                        }

                        Logger.info(logTag + "updateAllFiles:"
                                        + sdcardPath
                                        + ", time=" + (System.currentTimeMillis() - start)
                                        + ", count=" + count);                    }

                    //finished job
                    requestJobFinish();
                    break;

                case 2:
                    // An arg1 of 1 asks the scheduler to reschedule, and requestJobFinish always
                    // sets it.
                    boolean needsReschedule = msg.arg1 == 1;
                    DebugLog.appendAndLog(new StringBuilder().append(FileJobService.LOG_TAG)
                            .append("jobFinishedInternal: reschedule=").append(needsReschedule)
                            .append(",param="), jobService.jobParameters != null);
                    JobParameters params = jobService.jobParameters;
                    // jobParameters is null when no job has started, and then nothing is reported
                    // to the scheduler.
                    if (params != null) {
                        jobService.jobFinished(params, needsReschedule);
                    }
                    // the job is over: the next start on this service scans again
                    cancelled.set(false);
                    break;
            }

        }

        // called by onStopJob and after all files have been scanned
        public final synchronized void requestJobFinish(){

            // only requested finish once
            if (cancelled.getAndSet(true)) {
                return;
            }

            //!cancelled.getAndSet(true): prevent creating new finish messages
            //threadIsAlive: prevents queuing a message to a dead HT, which would stop the message being recycled
            if (!getLooper().getThread().isAlive()) {
                return;
            }
            //Removes all pending update messages, which are probably in the queue
            //but not yet handled. They are no longer valid
            removeMessages(1);
            // After removeMessages(1), sending at the front of the queue means no scan can run
            // before the finish. The getAndSet above lets only the first request through until
            // message 2 clears the flag.
            Message m = obtainMessage();
            m.what = 2;
            m.arg1 = 1; //need reschedule
            //puts the finish message at the front of the queue, so any (otherwise valid)
            //messages currently in the queue will be discarded
            sendMessageAtFrontOfQueue(m);
        }
    }

    /**
     * This prefix is shared by the static scheduleJob and by the handler's log tag.
     */
    private final static String LOG_TAG = "FileJobService:";
}
