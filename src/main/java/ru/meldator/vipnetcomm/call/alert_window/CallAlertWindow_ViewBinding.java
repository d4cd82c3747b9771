/*
 * Fills the two bound fields of CallAlertWindow from the inflated view. The lookups require each
 * view to be present in `source`. `unbind()` clears the fields and throws IllegalStateException if
 * called a second time.
 */
package ru.meldator.vipnetcomm.call.alert_window;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class CallAlertWindow_ViewBinding implements Unbinder {
  private CallAlertWindow target;

  public CallAlertWindow_ViewBinding(CallAlertWindow target, View source) {
    this.target = target;

    target.animateView = Utils.findRequiredView(source, R.id.contentView, "field 'animateView'");
    target.avatar = Utils.findRequiredViewAsType(source, com.vipnet.connect.R.id.avatar, "field 'avatar'", Avatar.class);
  }

  @Override
  public void unbind() {
    CallAlertWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animateView = null;
    target.avatar = null;
  }
}
