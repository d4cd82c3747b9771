/*
 * Fills a call-list row holder's view fields from its row view and caches two name colours, then
 * clears the view fields again on unbind. The constructor does all of the binding, so the holder
 * can be used only after it has run.
 */
package ru.meldator.vipnetcomm.tabs.calls.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class CallItemViewHolder_ViewBinding implements Unbinder {
  private CallItemViewHolder target;

  public CallItemViewHolder_ViewBinding(CallItemViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the row layout or the view has a
    // different type, so the layout and these fields must change together.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
    target.vipnetCallIcon =
        Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.vipnetCallIcon, "field 'vipnetCallIcon'");
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.callCount =
        Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.call_count, "field 'callCount'", TextView.class);
    target.description =
        Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.description, "field 'description'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.time, "field 'time'", TextView.class);

    Context context = source.getContext();
    // Both colours are resolved once per binding from the row view's context, so the holder can
    // switch the name between the missed and normal colours without looking them up again.
    target.missedNameColor = ContextCompat.getColor(context, ru.meldator.vipnetcomm.R.color.c_missed_call);
    target.normalNameColor = ContextCompat.getColor(context, ru.meldator.vipnetcomm.R.color.c_text_0);
  }

  @Override
  public void unbind() {
    CallItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference here is what makes a second unbind call fail at the check above
    // instead of passing silently.
    this.target = null;

    // Only the view fields are reset. The two int colours keep their values, because primitives
    // cannot be set to null.
    target.avatar = null;
    target.vipnetCallIcon = null;
    target.name = null;
    target.callCount = null;
    target.description = null;
    target.time = null;
  }
}
