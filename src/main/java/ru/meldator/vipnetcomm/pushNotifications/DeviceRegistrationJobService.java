/*
 * Registers the device for push notifications as a background job. schedule queues a job that
 * waits for any network, onStartJob runs the registration on its own thread, and the job is
 * rescheduled with linear backoff when the result is not ErrorCode.OK. The registration first asks
 * Firebase for the instance token, then hands the token and package name to the core push
 * notification manager. Between the two asynchronous callbacks it blocks on a shared static lock.
 * The outcome is kept in a static field that getRegistrationResult exposes and that onStopJob
 * reads when deciding on a retry.
 */
package ru.meldator.vipnetcomm.pushNotifications;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetconnectwrapper.ErrorCode;

public class DeviceRegistrationJobService extends JobService {

    private static final Logger L = LoggerFactory.getLogger(DeviceRegistrationJobService.class.getSimpleName());
    private static final String TAG = "DeviceRegistrationJobService";
    /**
     * A fixed id means scheduling again while a job is pending replaces that job rather than
     * adding a second one.
     */
    private static final int JOB_ID = 1;

    private volatile Thread workingThread;
    private static final Object registrationResultLock = new Object();
    /**
     * Static, so all instances share it. It is reset to UNKNOWN at the start of each attempt and
     * set from the register callback, so UNKNOWN also means an attempt is still running or ended
     * without a token.
     */
    private static volatile ErrorCode registrationResult = ErrorCode.UNKNOWN;

    public static void schedule(Context context) {
        L.debug("schedule()");
        ComponentName componentName = new ComponentName(context, DeviceRegistrationJobService.class);
        // No delay, any connected network, and a linear backoff starting at 10 seconds, so failed
        // runs are retried after roughly 10 s, 20 s, 30 s and so on.
        JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                .setMinimumLatency(0L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(10_000L, JobInfo.BACKOFF_POLICY_LINEAR)
                .build();
        int resultCode = ((JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE)).schedule(info);
        L.debug("scheduling result : {}",
                resultCode == JobScheduler.RESULT_SUCCESS
                        ? "RESULT_SUCCESS"
                        : "RESULT_FAILURE");
    }

    public static ErrorCode getRegistrationResult() {
        return registrationResult;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        L.debug("onStartJob()");
        synchronized (this) {
            workingThread = new Thread(() -> {
                try {
                    // The second argument of jobFinished asks for a reschedule, so it is the
                    // negation of success. An interrupt from onStopJob skips the call because the
                    // system has already stopped the job.
                    jobFinished(params, !performRegistration());
                } catch (InterruptedException ignored) {
                }
            });
            workingThread.start();
        }
        // Returning true tells the scheduler the work continues on workingThread and the job stays
        // active until jobFinished or onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        L.debug("onStopJob()");

        synchronized (this) {
            if (null != workingThread) {
                workingThread.interrupt();
            }
        }

        synchronized (registrationResultLock) {
            //result is OK, job has finished, wont call jobFinished(...) twice
            L.debug("registrationResult == {} when onStopJob() called", registrationResult);
            // Returning true asks the scheduler for a retry, and only an OK result skips it.
            // Taking the lock can only succeed once the interrupted worker has left wait() and its
            // synchronized block.
            return (registrationResult != ErrorCode.OK);
        }
    }

    private boolean performRegistration() throws InterruptedException {
        L.debug("performRegistration()");
        synchronized (registrationResultLock) {
            registrationResult = ErrorCode.UNKNOWN;
            // Holder that the Firebase listener fills on its own thread. It stays empty when
            // getInstanceId fails, and an empty holder is read as a missing token below.
            final StringBuffer tokenHolder = new StringBuffer();
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnCompleteListener(task -> {
                        L.debug("get instance id complete");
                        synchronized (registrationResultLock) {
                            if (!task.isSuccessful()) {
                                L.error("getInstanceId failed", task.getException());
                            } else {
                                tokenHolder.append(task.getResult().getToken());
                            }
                            registrationResultLock.notifyAll();
                        }
                    });
            // wait() releases registrationResultLock so the listener can enter its synchronized
            // block, append the token and notify. The lock is taken back before execution
            // continues.
            registrationResultLock.wait();

            String token = (tokenHolder.length() == 0) ? null : tokenHolder.toString();

            if (null == token) {
                L.debug("Registration failed on token == null.");
                return false;
            }
            L.debug("registerToken({})", token);
            RxCore
                    .getInstance(this)
                    .core()
                    .getPushNotificationManager()
                    .register(token, getPackageName(), errorCode -> {
                        L.debug("registration finished with code {}", errorCode);
                        synchronized (registrationResultLock) {
                            registrationResult = errorCode;
                            registrationResultLock.notifyAll();
                        }
                    });

            registrationResultLock.wait();
            return registrationResult == ErrorCode.OK;
        }
    }

}
