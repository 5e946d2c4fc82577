/*
 * Returns the scheduled job with id 2, or null when no such job is pending.
 */
package app.ads;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

public final class JobInfoHelper {

    public static JobInfo findPendingJob(JobScheduler jobScheduler) {
        return jobScheduler.getPendingJob(2);
    }
}
