/*
 * Fills a contact row holder's name and avatar fields from the row's views and clears them on
 * unbind. A missing view, or a view of another type, makes the constructor throw.
 */
package ru.meldator.vipnetcomm.globalsearch.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class VHContact_ViewBinding implements Unbinder {
  private VHContact target;

  public VHContact_ViewBinding(VHContact target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
  }

  @Override
  public void unbind() {
    VHContact target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.avatar = null;
  }
}
