/*
 * Binds a chat row's avatar and name views from the row view into the holder's fields, throwing if
 * either is missing or of the wrong type. unbind clears both fields, once.
 */
package ru.meldator.vipnetcomm.globalsearch.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class VHChat_ViewBinding implements Unbinder {
  private VHChat target;

  public VHChat_ViewBinding(VHChat target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    VHChat target = this.target;
    // Guards against a repeat unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
  }
}
