/*
 * Binds the six views of a message result row, namely avatar, name, event time, sender name,
 * description and delivery icon, into the holder's fields. unbind nulls all six and may run only
 * once. Any missing view, or a view of the wrong type, makes the constructor throw.
 */
package ru.meldator.vipnetcomm.globalsearch.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class VHMessage_ViewBinding implements Unbinder {
  private VHMessage target;

  public VHMessage_ViewBinding(VHMessage target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.event_time, "field 'time'", TextView.class);
    target.fromName = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.from_name, "field 'fromName'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.description, "field 'description'", TextView.class);
    // The delivery icon is kept as a plain View with no type check, while the other five are cast
    // to their widget types.
    target.deliveryIcon = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.delivery_icon, "field 'deliveryIcon'");
  }

  @Override
  public void unbind() {
    VHMessage target = this.target;
    // A repeat unbind throws, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.time = null;
    target.fromName = null;
    target.description = null;
    target.deliveryIcon = null;
  }
}
