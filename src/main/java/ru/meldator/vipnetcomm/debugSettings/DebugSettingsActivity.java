/*
 * Hidden debug screen that edits DebugPreferences and runs debug actions: collecting a report,
 * importing a SIP phonebook from a picked file, and calling abort on the core. onCreate binds the
 * views and builds the preferences. The connection-service switch is shown and wired only on API
 * 26 and above. onResume re-reads the error flag into its switch. Three quick toolbar clicks
 * reveal the save-report-and-DB button for two seconds. MultipleClicksHandler and onPause share
 * the hideSaveReportAndDb timer: the handler replaces it, and onPause cancels it and hides the
 * button.
 */
package ru.meldator.vipnetcomm.debugSettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.activity_requests.ActivityRequestsKt;
import ru.meldator.vipnetcomm.application.RestartActivity;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.reports2.CollectReportActivity2;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.sip_contact_book.SipContactsRepository;

public class DebugSettingsActivity extends BaseActivity {

    private static final Logger L = LoggerFactory.getLogger(DebugSettingsActivity.class.getSimpleName());

    @BindView(com.vipnet.connect.R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.hide_errors_switch)
    SwitchCompat hideErrorsSwitch;
    @BindView(R.id.save_report_and_db)
    View saveReportAndDb;
    @BindView(R.id.use_connection_service_switch)
    SwitchCompat useConnectionService;

    /**
     * Pending timer that hides saveReportAndDb, or null before the first reveal.
     */
    Disposable hideSaveReportAndDb;
    private DebugPreferences debugPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        // Must run before initToolbar or any other use of the bound fields, which stay null until
        // then.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        toolbar.setOnClickListener(new MultipleClicksHandler());

        debugPreferences = new DebugPreferences(this);
        // Below API 26 the switch is hidden and no listener is attached, so the stored value
        // cannot be changed from this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initConnectionServiceSetting();
            useConnectionService.setVisibility(View.VISIBLE);
        } else {
            useConnectionService.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked here fires onHideErrorCheckedChanged only if the state actually changes, and
        // then with the stored value, so nothing is written back.
        hideErrorsSwitch.setChecked(debugPreferences.areErrorsHidden());
    }

    @Override
    protected void onPause() {
        if(hideSaveReportAndDb != null) {
            hideSaveReportAndDb.dispose();
        }
        // The button is hidden on pause, so returning to the screen needs a fresh triple click to
        // show it again.
        saveReportAndDb.setVisibility(View.GONE);
        super.onPause();
    }

    @OnCheckedChanged(R.id.hide_errors_switch)
    void onHideErrorCheckedChanged(boolean checked) {
        final boolean hideErrors = debugPreferences.areErrorsHidden();
        // Skips the write when the switch already matches the stored value, as happens after the
        // refresh in onResume.
        if (hideErrors != checked) {
            debugPreferences.setErrorsHidden(checked);
        }
    }

    @OnClick(R.id.save_report)
    void saveReportClicked() {
        // Passing false here is the only difference from saveReportAndDbClicked, which passes
        // true.
        CollectReportActivity2.Companion.startForSaveInFixed(this, false);
    }

    @OnClick(R.id.save_report_and_db)
    void saveReportAndDbClicked() {
        CollectReportActivity2.Companion.startForSaveInFixed(this, true);
    }

    @OnClick(R.id.load_sip_phonebook)
    void loadSipPhonebook() {
        try {
            // The callback must return Unit.INSTANCE because withActivityResult takes a Kotlin
            // function; the picker accepts any openable file type.
            ActivityRequestsKt.withActivityResult(this, new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), activityResult -> {
                Intent data = activityResult.getData();
                // A cancelled pick or a result with no URI does nothing, and no progress dialog is
                // shown.
                if (activityResult.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
                    AlertDialog progressAlertDialog = new AlertDialog.Builder(DebugSettingsActivity.this)
                            .setView(R.layout.progress_bar)
                            .show();
                    Uri fileUri = data.getData();
                    // elapsedRealtime is monotonic, so a wall-clock change cannot skew the
                    // reported time; a start of 1000 and an end of 3500 shows 2500 ms.
                    Long startTime = SystemClock.elapsedRealtime();
                    // The sync runs on an IO thread while both outcomes return to the main thread;
                    // doAfterTerminate dismisses the dialog after either the success toast or the
                    // error toast.
                    Completable.fromRunnable(() -> SipContactsRepository.INSTANCE.syncFromFile(DebugSettingsActivity.this, fileUri))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doAfterTerminate(progressAlertDialog::dismiss)
                            .subscribe(() -> Toast.makeText(DebugSettingsActivity.this.getApplicationContext(),
                                    getString(R.string.debug_settings_load_sip_phonebook_from_file_completed_format, SystemClock.elapsedRealtime() - startTime),
                                    Toast.LENGTH_SHORT).show(),
                                    e -> {
                                        L.error(e.toString(), e);
                                        Toast.makeText(DebugSettingsActivity.this.getApplicationContext(), "Error. See logs.", Toast.LENGTH_SHORT).show();
                                    });
                }
                return Unit.INSTANCE;
            });
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.select_upload_file_error), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.crash_core)
    void crashCoreClicked() {
        RxCore.getInstance(this).core().abort();
    }

    private void initConnectionServiceSetting() {
        // Set before the listener is attached, so the initial value does not open the restart
        // dialog.
        useConnectionService.setChecked(debugPreferences.getUseConnectionService());
        useConnectionService.setOnCheckedChangeListener((compoundButton, b) -> {
            // Compares against the stored value, so reverting the switch with setChecked(oldValue)
            // re-enters here with equal values and opens no second dialog.
            final boolean oldValue = debugPreferences.getUseConnectionService();
            if (oldValue != b) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.restart_required)
                        .setPositiveButton(R.string.action_restart,((dialog, which) -> {
                            // The new value is saved only when the restart is confirmed; cancel,
                            // back or an outside tap restores the switch instead.
                            debugPreferences.setUseConnectionService(b);
                            RestartActivity.Companion.restartApp(this);
                        }))
                        .setNegativeButton(R.string.action_cancel, ((dialog, which) ->
                                useConnectionService.setChecked(oldValue)))
                        .setOnCancelListener(dialog -> useConnectionService.setChecked(oldValue))
                        .show();
            }
        });
    }

    // Shows the hidden "save report and DB" button for a while after several quick toolbar clicks.
    private class MultipleClicksHandler implements View.OnClickListener {

        /**
         * The maximum gap between clicks in a series is TIMEOUT ms; the button then stays visible
         * for HIDE_DELAY ms.
         */
        private static final long TIMEOUT = 500L;
        private static final long HIDE_DELAY = 2000L;
        private static final int COUNT_REQUIRED = 3;

        /**
         * Starts at 0, so the first click's gap is far above TIMEOUT and the count starts at 1.
         */
        private long lastClickTime;
        private int count = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            // Clicks at t, t+300 and t+700 give counts 1, 2 and 3 and reveal the button; any gap
            // of 500 ms or more restarts the count at 1.
            if (clickTime - lastClickTime < TIMEOUT) {
                ++count;
            } else {
                count = 1;
            }

            if (count == COUNT_REQUIRED) {
                // After a reveal, three more quick clicks are needed, because a fourth quick click
                // only brings the count to 1.
                count = 0;
                saveReportAndDb.setVisibility(View.VISIBLE);
                // Cancels the earlier timer, so an older reveal cannot hide the button before the
                // new two seconds have passed.
                if(hideSaveReportAndDb != null) {
                    hideSaveReportAndDb.dispose();
                }
                // Single.timer emits on a background scheduler, so observeOn is needed to change
                // visibility on the main thread.
                hideSaveReportAndDb = Single.timer(HIDE_DELAY, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((l) -> saveReportAndDb.setVisibility(View.GONE));
            }

            // Updated on every click, so each gap is measured from the previous click, not from
            // the first click of the series.
            lastClickTime = clickTime;
        }
    }

}
