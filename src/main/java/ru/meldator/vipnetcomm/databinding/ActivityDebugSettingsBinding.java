/*
 * Binds the activity_debug_settings layout: a LinearLayout root holding a toolbar, two
 * SwitchCompat toggles and four TextView entries. Callers either inflate the layout, which then
 * calls bind on the new root, or call bind on a tree already built. bind resolves seven children
 * by id in a fixed order and builds the instance only when all are present. Six ids come from this
 * package's R and toolbar's from com.vipnet.connect.R.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityDebugSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView crashCore;

    @NonNull
    public final SwitchCompat hideErrorsSwitch;

    @NonNull
    public final TextView loadSipPhonebook;

    @NonNull
    public final TextView saveReport;

    @NonNull
    public final TextView saveReportAndDb;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final SwitchCompat useConnectionServiceSwitch;

    private ActivityDebugSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull TextView crashCore, @NonNull SwitchCompat hideErrorsSwitch,
            @NonNull TextView loadSipPhonebook, @NonNull TextView saveReport,
            @NonNull TextView saveReportAndDb, @NonNull Toolbar toolbar,
            @NonNull SwitchCompat useConnectionServiceSwitch) {
        this.rootView = rootView;
        this.crashCore = crashCore;
        this.hideErrorsSwitch = hideErrorsSwitch;
        this.loadSipPhonebook = loadSipPhonebook;
        this.saveReport = saveReport;
        this.saveReportAndDb = saveReportAndDb;
        this.toolbar = toolbar;
        this.useConnectionServiceSwitch = useConnectionServiceSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDebugSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attach; the caller then places getRoot()
        // in a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDebugSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_debug_settings, parent, false);
        // attachToParent true with a null parent fails at addView with a NullPointerException,
        // after inflation has already run.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDebugSettingsBinding bind(@NonNull View rootView) {
        // On a missing view, id holds its resource id for the error message.
        int id;
        // The labeled block is the error exit: any lookup that finds nothing breaks out, skipping
        // the constructor and landing on the throw below. Only the earlier of two missing views is
        // reported; e.g. with save_report and toolbar both absent, the break at save_report ends
        // the search and the message names save_report.
        missingId: {
            id = R.id.crash_core;
            TextView crashCore = rootView.findViewById(id);
            if (crashCore == null) {
                break missingId;
            }

            id = R.id.hide_errors_switch;
            SwitchCompat hideErrorsSwitch = rootView.findViewById(id);
            if (hideErrorsSwitch == null) {
                break missingId;
            }

            id = R.id.load_sip_phonebook;
            TextView loadSipPhonebook = rootView.findViewById(id);
            if (loadSipPhonebook == null) {
                break missingId;
            }

            id = R.id.save_report;
            TextView saveReport = rootView.findViewById(id);
            if (saveReport == null) {
                break missingId;
            }

            id = R.id.save_report_and_db;
            TextView saveReportAndDb = rootView.findViewById(id);
            if (saveReportAndDb == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.use_connection_service_switch;
            SwitchCompat useConnectionServiceSwitch = rootView.findViewById(id);
            if (useConnectionServiceSwitch == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeed; the cast throws ClassCastException if
            // the layout root is not a LinearLayout.
            return new ActivityDebugSettingsBinding((LinearLayout) rootView, crashCore,
                    hideErrorsSwitch, loadSipPhonebook, saveReport, saveReportAndDb, toolbar,
                    useConnectionServiceSwitch);
        }
        // getResourceName turns the stored int into a readable package:type/entry name, and throws
        // Resources.NotFoundException if the id does not resolve.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
