/*
 * Binds the about screen's layout to its activity. The constructor looks up each required view by
 * id and stores it in the activity's fields. It attaches debounced click listeners that call the
 * activity's aboutMail, aboutPhonePrimary, aboutPhoneSecondary and aboutWeb methods. It also
 * copies contact and message strings from resources into the activity. unbind reverses the view
 * side by nulling the fields and detaching the listeners, and it may be called only once per
 * binding.
 */
package ru.meldator.vipnetcomm.about;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class AboutAppActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected and rejected.
   */
  private AboutAppActivity target;

  /**
   * Kept only so unbind can detach this row's click listener; the next three fields serve the same
   * purpose for the other clickable rows.
   */
  private View view7f0900e4;

  private View view7f0900ed;

  private View view7f0900f1;

  private View view7f0900e1;

  /**
   * Searches the whole window decor view, so each id only has to exist somewhere in the activity's
   * content.
   */
  @UiThread
  public AboutAppActivity_ViewBinding(AboutAppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if its id is missing or the view has another type, quoting the
   * field description, so a layout change that drops an id fails here at bind time instead of
   * later with a null field.
   */
  @UiThread
  public AboutAppActivity_ViewBinding(final AboutAppActivity target, View source) {
    this.target = target;

    View view;
    target.productLabel = Utils.findRequiredViewAsType(source, R.id.product_label, "field 'productLabel'", TextView.class);
    target.appVersionView = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'appVersionView'", TextView.class);
    target.aboutFrame = Utils.findRequiredView(source, R.id.about_frame, "field 'aboutFrame'");
    target.aboutSiteAddress = Utils.findRequiredViewAsType(source, R.id.about_site_address, "field 'aboutSiteAddress'", TextView.class);
    target.aboutMailAddress = Utils.findRequiredViewAsType(source, R.id.about_mail_address, "field 'aboutMailAddress'", TextView.class);
    target.aboutCopyrightLabel = Utils.findRequiredViewAsType(source, R.id.about_copyright_label, "field 'aboutCopyrightLabel'", TextView.class);
    // One view serves four steps: it is found once, cast into the typed field, saved for unbind
    // and then given its click listener.
    view = Utils.findRequiredView(source, R.id.about_mail, "field 'aboutMail' and method 'aboutMail'");
    target.aboutMail = Utils.castView(view, R.id.about_mail, "field 'aboutMail'", LinearLayout.class);
    view7f0900e4 = view;
    // The debouncing listener drops a second tap that arrives before the first is handled, so
    // aboutMail is not launched twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_phone_primary, "field 'aboutPhonePrimary' and method 'aboutPhonePrimary'");
    target.aboutPhonePrimary = Utils.castView(view, R.id.about_phone_primary, "field 'aboutPhonePrimary'", LinearLayout.class);
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutPhonePrimary();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_phone_secondary, "field 'aboutPhoneSecondary' and method 'aboutPhoneSecondary'");
    target.aboutPhoneSecondary = Utils.castView(view, R.id.about_phone_secondary, "field 'aboutPhoneSecondary'", LinearLayout.class);
    view7f0900f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutPhoneSecondary();
      }
    });
    // The toolbar id comes from a different R class than every other id here, so it must be
    // defined in that package's resources.
    target.toolbar = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The web row is only wired to aboutWeb and has no activity field, so it needs no
    // field-clearing step in unbind.
    view = Utils.findRequiredView(source, R.id.about_web, "method 'aboutWeb'");
    view7f0900e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutWeb();
      }
    });

    // Strings are resolved once, from the source view's context, so they reflect the configuration
    // at bind time; unbind leaves them in place.
    Resources res = source.getContext().getResources();
    target.aboutWebAddress = res.getString(R.string.contact_info_web_address);
    target.aboutEmailAddress = res.getString(R.string.contact_info_email_address);
    target.aboutPhoneNumberPrimary = res.getString(R.string.contact_info_phone_number_primary);
    target.aboutPhoneNumberSecondary = res.getString(R.string.contact_info_phone_number_secondary);
    target.applicationName = res.getString(R.string.application_name);
    target.selectFolder = res.getString(R.string.about_select_folder);
    target.aboutFileManagerNotInstalled = res.getString(R.string.about_file_manager_not_installed);
    target.aboutUnableToSaveReport = res.getString(R.string.about_unable_to_save_report);
    target.aboutReportSaved = res.getString(R.string.about_report_saved);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutAppActivity target = this.target;
    // A second unbind call throws rather than failing silently.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.productLabel = null;
    target.appVersionView = null;
    target.aboutFrame = null;
    target.aboutSiteAddress = null;
    target.aboutMailAddress = null;
    target.aboutCopyrightLabel = null;
    target.aboutMail = null;
    target.aboutPhonePrimary = null;
    target.aboutPhoneSecondary = null;
    target.toolbar = null;

    // Removing the listeners stops the detached rows from calling back into an activity that may
    // already be finishing.
    view7f0900e4.setOnClickListener(null);
    view7f0900e4 = null;
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f0900f1.setOnClickListener(null);
    view7f0900f1 = null;
    view7f0900e1.setOnClickListener(null);
    view7f0900e1 = null;
  }
}
