/*
 * ButterKnife binding for ErrorSnackbar. The constructor looks up the four annotated views in the
 * source view and stores them in the target's fields, and unbind clears them once.
 */
package ru.meldator.vipnetcomm.baseActivity.errors;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class ErrorSnackbar_ViewBinding implements Unbinder {
  private ErrorSnackbar target;

  public ErrorSnackbar_ViewBinding(ErrorSnackbar target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent from source, so the inflated layout must
    // contain all four ids.
    target.primaryErrorView = Utils.findRequiredView(source, R.id.primary_error_layout, "field 'primaryErrorView'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'textView'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.error_button, "field 'button'", TextView.class);
    target.detailsView = Utils.findRequiredViewAsType(source, R.id.error_details, "field 'detailsView'", TextView.class);
  }

  @Override
  public void unbind() {
    ErrorSnackbar target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.primaryErrorView = null;
    target.textView = null;
    target.button = null;
    target.detailsView = null;
  }
}
