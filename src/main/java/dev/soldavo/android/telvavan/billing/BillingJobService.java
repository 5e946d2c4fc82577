/*
 * Runs a scheduled job on a private HandlerThread that queries in-app purchases and counts consume
 * responses. onStartJob reads the consume_total extra and asks JobTaskHandler to post
 * MSG_START_JOB after 30 seconds. That message queries "inapp" purchases through the
 * BillingManager the handler created and connected in onCreate. Each consume response counts down
 * remainingConsumes, and at zero or below finishJob posts MSG_JOB_FINISHED, which calls
 * jobFinished with the reschedule flag. cancelRequested lets only the first finishJob call report,
 * so one service instance reports at most one job run.
 */
package dev.soldavo.android.telvavan.billing;

import debug.DebugLog;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import purchases.ConsumeFailedResultListener;
import purchases.PendingPurchasesListener;
import purchases.TaskHandlerCallback;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

import w1.m;
import w1.q_2;
import w1.r_2;
import w1.x_2;

import y3.i_2;
import y3.s_2;

public class BillingJobService extends JobService {
    public HandlerThread handlerThread;
    public JobTaskHandler taskHandler;
    public JobParameters jobParams;
    public static final int DEFAULT_RESULT = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info("BillingJobService: onCreate");
        // JobTaskHandler runs its messages on this thread, which must be started before its looper
        // is read below.
        handlerThread = new HandlerThread("BillingJobService_TaskHandlerThread");
        handlerThread.start();
        // Building the handler also creates and connects its BillingManager, so billing setup
        // begins when the service is created, before any job starts.
        taskHandler = new JobTaskHandler(this, this, handlerThread.getLooper());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("BillingJobService: onStartCommand");
        // Both branches defer to JobService; the action is only logged.
        if (intent != null && intent.getAction() != null) {
            Logger.info("BillingJobService: onStartCommand: action=" + intent.getAction());

            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public final void onDestroy() {
        Logger.info("BillingJobService: onDestroy");
        // Locks the handler so pending messages are removed without interleaving with its
        // synchronized finishJob or startHandlePurchases.
        synchronized (taskHandler) {
            taskHandler.removeMessages(JobTaskHandler.MSG_START_JOB);
            taskHandler.removeMessages(JobTaskHandler.MSG_JOB_FINISHED);
        }
        // quitSafely lets messages that are already due run and drops delayed ones, which were
        // removed above anyway.
        handlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        DebugLog.appendAndLog(new StringBuilder().append("BillingJobService: ").append("onStartJob: "), params != null);
        this.jobParams = params;
        // A null params gives a total of 0, and a missing extra also reads as 0 from the Bundle.
        int total = params != null ? params.getExtras().getInt("consume_total") : 0;
        taskHandler.startHandlePurchases(total);
        // Returning true keeps the job running after this method returns. It ends only when
        // jobFinishedInternal calls jobFinished.
        return true;
    }

    private void jobFinishedInternal(boolean reschedule) {
        DebugLog.appendAndLog(new StringBuilder().append("BillingJobService: ").append("jobFinishedInternal: reschedule=")
                .append(reschedule).append(",param="), jobParams != null);
        // jobParams is null when onStartJob received null, and then nothing is reported to the
        // scheduler.
        if (jobParams != null) {
            jobFinished(jobParams, reschedule);
        }
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        boolean requestRescheduleJob;
        synchronized (taskHandler) {
            // Read under the handler lock to match finishJob. A false value means the purchases
            // were not handled, so the job asks to run again.
            requestRescheduleJob = !taskHandler.purchasesHandled.get();
        }
        Logger.info("BillingJobService: onStopJob: handled=" + !requestRescheduleJob);
        // Request to reschedule job if stopped by system when job is not completed yet.
        // In other cases, not reschedule job
        taskHandler.finishJob(requestRescheduleJob);
        return requestRescheduleJob;
    }

    public static final class JobTaskHandler extends Handler {
        private static final int MSG_START_JOB = 1;
        private static final int MSG_JOB_FINISHED = 2;
        /**
         * Used only as the 30-second delay before MSG_START_JOB is handled.
         */
        public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);
        public final AtomicInteger totalConsumes = new AtomicInteger(0);
        /**
         * Set to consume_total by startHandlePurchases and decremented once per consume response.
         */
        public final AtomicInteger remainingConsumes = new AtomicInteger(0);
        public final AtomicInteger retryCount = new AtomicInteger(0);
        /**
         * Becomes true on the first finishJob call and stays true, which blocks later finishes and
         * new starts.
         */
        public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
        public final AtomicBoolean purchasesHandled = new AtomicBoolean(false);
        public final BillingJobService service;
        public final String logTag;
        public BillingManager billingHelper;

        public JobTaskHandler(Context context, BillingJobService service, Looper looper) {
            super(looper);
            logTag = "BillingJobService: " + JobTaskHandler.class.getSimpleName() + ": ";
            this.service = service;
            stopBillingHelper();
            try {
                billingHelper = new BillingManager(context, logTag, new JobProductListener(this));
                // Each consume response decrements the counter, and the job ends on the response
                // that brings it to zero or below. For example, with a total of 2 the first
                // response leaves 1 and the job continues, while the second leaves 0 and finishes
                // it. The job is rescheduled only if that last billingResult.a is not 0.
                billingHelper.consumeListener = (billingResult, purchaseToken) -> {
                    Logger.info(logTag + "onConsumeResponse: result=" + billingResult.a
                            + ", remain=" + remainingConsumes.get() + ", " + billingResult.b);
                    int remain = remainingConsumes.decrementAndGet();
                    boolean ok = (billingResult.a == 0);

                    if (remain <= 0) {
                        // Drops a start that has not run yet, since the count is already
                        // exhausted.
                        removeMessages(MSG_START_JOB);
                        finishJob(!ok);
                    }
                };
                // No detail lists are requested here. JobSetupListener ends the job if setup
                // reports a non-zero result or the service disconnects.
                billingHelper.startConnection(null, null, new JobSetupListener(this), new TaskHandlerCallback(this));
            } catch (Exception e) {
                Logger.error(logTag + "initBillingHelper: " + e);
                // A failed setup ends the job without rescheduling. The looper is already running,
                // so the finish message is delivered.
                finishJob(false);
            }
        }

        public final void stopBillingHelper() {
            try {
                if (billingHelper != null) {
                    billingHelper.endConnection();
                    billingHelper = null;
                }
            } catch (Exception e) {
                Logger.error(logTag + "stopBillingHelper: " + e);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            Logger.info(logTag + "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case MSG_START_JOB -> {
                    BillingManager helper = billingHelper;
                    // Asks for a reschedule when there is no manager. If finishJob already ran,
                    // cancelRequested makes this call only stop the helper.
                    if (helper == null) {
                        Logger.error(logTag + "handleMessage: client null");
                        finishJob(true);
                    } else {
                        ConsumeFailedResultListener listener = new ConsumeFailedResultListener(this);
                        w1.c client = helper.billingClient;
                        if (client == null) {
                            Logger.error(helper.logPrefix + "countPendingConsumePurchases: client null");
                            // With no client, the failure listener is handed a count of 0 instead
                            // of running a query.
                            listener.onResult(0);
                        } else {
                            // Query the pending in-app purchases
                            m queryParams = new m();
                            queryParams.a = "inapp";
                            String productType = queryParams.a;
                            w1.j_2 responseListener = new PendingPurchasesListener(helper, listener);
                            w1.f_2 result;
                            // When client.p() is false or the type is empty, a fixed result is
                            // delivered to responseListener below instead of querying.
                            if (!client.p()) {
                                result = x_2.j;
                            } else if (TextUtils.isEmpty(productType)) {
                                i_2.f("BillingClient", "Please provide a valid product type.");
                                result = x_2.e;
                            } else {
                                // A non-null return from client.s ends handling here, with the
                                // 30000 ms value and the r_2 callback passed along. A null return
                                // falls through and delivers client.r() to responseListener.
                                if (client.s(new q_2(client, productType, responseListener, 1), 30000L,
                                        new r_2(0, responseListener), client.q()) != null) {
                                    return;
                                }
                                result = client.r();
                            }
                            y3.q_2 defaultList = s_2.c;
                            responseListener.b(result, y3.b_2.f);
                        }
                    }
                }
                case MSG_JOB_FINISHED -> {
                    // arg1 is 1 when finishJob was asked to reschedule.
                    final boolean restart = (msg.arg1 == 1);
                    service.jobFinishedInternal(restart);
                }
            }
        }

        public final synchronized void finishJob(boolean restart) {
            // The helper is stopped on every call, even repeated ones, before the one-shot check.
            stopBillingHelper();
            if (cancelRequested.getAndSet(true)) {
                return;
            }
            // Once onDestroy has quit the thread, no message is posted.
            if (!getLooper().getThread().isAlive()) {
                return;
            }

            // A delayed start that is still waiting is cancelled, for example when onStopJob
            // arrives within the 30 seconds.
            removeMessages(JobTaskHandler.MSG_START_JOB);
            // Notify job status
            Message msg = obtainMessage();
            msg.what = JobTaskHandler.MSG_JOB_FINISHED;
            msg.arg1 = restart ? 1 : 0;
            // Posted at the front of the queue so the finish is handled ahead of other queued
            // messages.
            sendMessageAtFrontOfQueue(msg);
        }

        public final synchronized void startHandlePurchases(int consumeTotal) {
            if (!getLooper().getThread().isAlive()) {
                Logger.info(logTag + "startHandlePurchases: thread not alive");
                return;
            }
            if (cancelRequested.get()) {
                Logger.info(logTag + "startHandlePurchases: requested cancel");
                return;
            }

            // Both counters start from the job extra, and arg1 carries the same value with the
            // message.
            remainingConsumes.set(consumeTotal);
            totalConsumes.set(consumeTotal);

            Message msg = Message.obtain();
            msg.what = MSG_START_JOB;
            msg.arg1 = consumeTotal;
            // The start waits TIMEOUT_MILLIS, and finishJob or onDestroy can cancel it before
            // then.
            sendMessageDelayed(msg, TIMEOUT_MILLIS);

        }
    }
}
