/*
 * Binds the avatar, name and remove views of a ParticipantVH to children of the given root view at
 * construction, and clears them again on unbind. Lookups go through ButterKnife's required-view
 * helpers, so a missing id makes the binding fail.
 */
package ru.meldator.vipnetcomm.chats.bottom_view_selection;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public final class ParticipantVH_ViewBinding implements Unbinder {
  private ParticipantVH target;

  public ParticipantVH_ViewBinding(ParticipantVH target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // This id comes from the ru.meldator.vipnetcomm R class, while the others use
    // com.vipnet.connect.
    target.remove = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.remove, "field 'remove'");
  }

  @Override
  public void unbind() {
    // Unbinding is allowed only once: the target reference is dropped first, so a second call
    // throws IllegalStateException.
    ParticipantVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.remove = null;
  }
}
