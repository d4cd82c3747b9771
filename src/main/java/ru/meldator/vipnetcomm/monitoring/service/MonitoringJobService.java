/*
 * Runs the monitoring exchange as a periodic job that needs a network connection. schedule
 * registers the job once, with the server URL in its extras. onStartJob reads the URL back and
 * subscribes to getMonitoringServerRequestMaybe, which checks acceptance, registers if needed,
 * sends statistics and uploads a log report only when the server asks for one. onStopJob disposes
 * the running work and asks for a retry only if the work had not finished.
 */
package ru.meldator.vipnetcomm.monitoring.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.annimon.stream.Stream;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.monitoring.client.MonitoringManager;
import ru.meldator.vipnetcomm.monitoring.client.model.Task;
import ru.meldator.vipnetcomm.monitoring.client.model.Tasks;
import ru.meldator.vipnetcomm.monitoring.collectors.DeviceId;
import ru.meldator.vipnetcomm.monitoring.collectors.RegistrationDataCollector;
import ru.meldator.vipnetcomm.monitoring.collectors.StatisticsDataCollector;
import ru.meldator.vipnetcomm.reports2.ReportCollector2;

public class MonitoringJobService extends JobService {

    private static final int JOB_ID = 824620;
    private static final String EXTRA_KEY_SERVER_URL = "server_url";
    private static final Logger L = LoggerFactory.getLogger(MonitoringJobService.class.getSimpleName());

    private Disposable work;
    private volatile boolean workFinished;

    public static void schedule(Context context, String serverUrl) {
        L.debug("schedule({})", serverUrl);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with this id keeps its original extras, so calling again with a different
        // URL changes nothing.
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                L.debug("Job was already scheduled");
                return;
            }
        }
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString(EXTRA_KEY_SERVER_URL, serverUrl);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(JOB_ID, new ComponentName(context, MonitoringJobService.class))
                .setExtras(persistableBundle)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        jobBuilder.setPeriodic(3600 * 1000L); //1h
        int result = scheduler.schedule(jobBuilder.build());
        L.debug("scheduling result : {}", result == JobScheduler.RESULT_SUCCESS ? "RESULT_SUCCESS" : "RESULT_FAILURE");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        L.debug("onStartJob()");
        // Reset on each run so onStopJob can tell whether this run completed.
        workFinished = false;
        // getString returns null when the extras lack the key, and that null is then passed on to
        // MonitoringManager.get.
        String serverUrl = params.getExtras().getString(EXTRA_KEY_SERVER_URL);
        work = getMonitoringServerRequestMaybe(this, serverUrl)
                .subscribe(
                        integer -> {
                            workFinished = true;
                            jobFinished(params, false);
                            L.debug("end");
                        },
                        throwable -> {
                            L.error(throwable.getMessage(), throwable);
                            workFinished = true;
                            jobFinished(params, false);
                        },
                        () -> {
                            workFinished = true;
                            jobFinished(params, false);
                            L.debug("end");
                        });
        // Returning true keeps the job alive until a terminal callback calls jobFinished. Success,
        // error and empty completion all pass false, so no retry is requested even after an error.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Disposing cancels the chain, so none of its callbacks calls jobFinished afterwards.
        if (work != null) {
            work.dispose();
            work = null;
        }
        // Reschedule only when the job was stopped before any terminal callback ran.
        boolean reschedule = !workFinished;
        L.debug("onStopJob, reschedule : {}", reschedule);
        return reschedule;
    }

    public static Maybe<Integer> getMonitoringServerRequestMaybe(final Context context, final String serverUrl) {
        MonitoringManager manager = MonitoringManager.get(context, serverUrl);
        // Each filter ends the chain empty: when the server is not acceptable, when registration
        // returns anything but 200, or when the returned tasks contain no LOGS_REQUEST. The work
        // starts on the io scheduler, and the report is collected with a blocking call there
        // before sendLog uploads it with the device id.
        return manager.isAcceptable()
                .subscribeOn(Schedulers.io())
                .filter(x -> x)
                .flatMap(x -> manager.isRegistered().toMaybe())
                .flatMap(alreadyRegistered -> {
                    // An already registered node skips data collection and continues as if
                    // registration had returned 200.
                    if (alreadyRegistered) {
                        return Single.just(200).toMaybe();
                    } else {
                        return RegistrationDataCollector.collect(context)
                                .flatMap(manager::register)
                                .filter(x -> x == 200);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(x -> StatisticsDataCollector.collect(context, new Date()).toMaybe())
                .flatMap(data -> manager.sendStat(data).toMaybe())
                .observeOn(Schedulers.io())
                .map(Tasks::getTasks)
                .map(tasks -> Stream.of(tasks).map(Task::parse).anyMatch(task -> task == Task.LOGS_REQUEST))
                .filter(x -> x)
                .map(x -> ReportCollector2.INSTANCE.collectBlocking(context, null, null, false))
                .flatMap(file -> manager.sendLog(DeviceId.get(context), file).toMaybe());
    }
}
