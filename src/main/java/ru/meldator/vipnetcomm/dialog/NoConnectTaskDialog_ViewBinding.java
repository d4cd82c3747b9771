/*
 * Looks up the title and message text views in the dialog's inflated layout and stores them on the
 * dialog's fields. unbind clears them again and may run only once.
 */
package ru.meldator.vipnetcomm.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class NoConnectTaskDialog_ViewBinding implements Unbinder {
  private NoConnectTaskDialog target;

  public NoConnectTaskDialog_ViewBinding(NoConnectTaskDialog target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    NoConnectTaskDialog target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
  }
}
