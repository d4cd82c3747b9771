/*
 * Adds IncomingRemovedViewHolder's user_name TextView on top of the RemovedViewHolder binding,
 * which the super constructor performs first. unbind nulls nameView and then lets the parent clear
 * its own fields.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class IncomingRemovedViewHolder_ViewBinding extends RemovedViewHolder_ViewBinding {
  private IncomingRemovedViewHolder target;

  @UiThread
  public IncomingRemovedViewHolder_ViewBinding(IncomingRemovedViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'nameView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomingRemovedViewHolder target = this.target;
    // The check runs before super.unbind, so a second call throws without the parent's unbind
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;

    super.unbind();
  }
}
