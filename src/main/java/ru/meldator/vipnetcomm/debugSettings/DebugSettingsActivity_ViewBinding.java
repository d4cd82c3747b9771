/*
 * Links DebugSettingsActivity's fields and handlers to views in its layout. The constructor finds
 * each view by id, assigns the fields, and attaches listeners that forward events to the
 * activity's methods. Each view given a listener is also kept in a private field, so unbind can
 * detach it after clearing the activity's fields. The toolbar and the connection-service switch
 * are only assigned; their listeners are set by the activity.
 */
package ru.meldator.vipnetcomm.debugSettings;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

public class DebugSettingsActivity_ViewBinding implements Unbinder {
  private DebugSettingsActivity target;

  public DebugSettingsActivity_ViewBinding(DebugSettingsActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public DebugSettingsActivity_ViewBinding(final DebugSettingsActivity target, View source) {
    this.target = target;

    // The required lookups throw, with the quoted description in the message, when an id is
    // missing or the view has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.hide_errors_switch, "field 'hideErrorsSwitch' and method 'onHideErrorCheckedChanged'");
    target.hideErrorsSwitch = Utils.castView(view, ru.meldator.vipnetcomm.R.id.hide_errors_switch, "field 'hideErrorsSwitch'", SwitchCompat.class);
    // Kept so unbind can still remove the listener after target.hideErrorsSwitch is nulled.
    hideErrorsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is forwarded; the button argument is dropped.
        target.onHideErrorCheckedChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.save_report_and_db, "field 'saveReportAndDb' and method 'saveReportAndDbClicked'");
    target.saveReportAndDb = view;
    saveReportAndDbView = view;
    // The debouncing listener ignores further clicks on debounced views until the main thread has
    // handled the current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveReportAndDbClicked();
      }
    });
    // No listener is attached here; initConnectionServiceSetting adds one, and only on API 26 and
    // above.
    target.useConnectionService = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.use_connection_service_switch, "field 'useConnectionService'", SwitchCompat.class);
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.save_report, "method 'saveReportClicked'");
    saveReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveReportClicked();
      }
    });
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.load_sip_phonebook, "method 'loadSipPhonebook'");
    loadSipPhonebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadSipPhonebook();
      }
    });
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.crash_core, "method 'crashCoreClicked'");
    crashCoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crashCoreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DebugSettingsActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.hideErrorsSwitch = null;
    target.saveReportAndDb = null;
    target.useConnectionService = null;

    ((CompoundButton) hideErrorsSwitchView).setOnCheckedChangeListener(null);
    hideErrorsSwitchView = null;
    // Each listener is removed so the views no longer hold a reference to the unbound activity.
    saveReportAndDbView.setOnClickListener(null);
    saveReportAndDbView = null;
    saveReportView.setOnClickListener(null);
    saveReportView = null;
    loadSipPhonebookView.setOnClickListener(null);
    loadSipPhonebookView = null;
    crashCoreView.setOnClickListener(null);
    crashCoreView = null;
  }

  private View hideErrorsSwitchView;

  private View saveReportAndDbView;

  private View saveReportView;

  private View loadSipPhonebookView;

  private View crashCoreView;
}
