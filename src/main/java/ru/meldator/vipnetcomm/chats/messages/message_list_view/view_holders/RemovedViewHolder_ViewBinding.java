/*
 * Fills a RemovedViewHolder's bubble, time and indicator views and its two padding sizes from a
 * source view, and unbind clears the view references once.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

/**
 * Must stay in step with the annotated fields of RemovedViewHolder.
 */
public class RemovedViewHolder_ViewBinding implements Unbinder {
  private RemovedViewHolder target;

  /**
   * Each required lookup fails with the quoted field description if the id is missing. The time
   * and indicator lookups also check the view type.
   */
  public RemovedViewHolder_ViewBinding(RemovedViewHolder target, View source) {
    this.target = target;

    target.bubble = Utils.findRequiredView(source, R.id.bubble, "field 'bubble'");
    target.timeView = Utils.findRequiredViewAsType(source, R.id.msg_time, "field 'timeView'", TextView.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.msg_indicator, "field 'indicatorView'", ImageView.class);

    // Padding sizes are read from the source view's resources as whole pixels.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.verticalPadding = res.getDimensionPixelSize(R.dimen.msg_vertical_padding);
    target.verticalPaddingGrouped = res.getDimensionPixelSize(R.dimen.msg_vertical_padding_grouped);
  }

  @Override
  public void unbind() {
    RemovedViewHolder target = this.target;
    // A second unbind throws; only the three view fields are reset, and the padding ints remain.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bubble = null;
    target.timeView = null;
    target.indicatorView = null;
  }
}
