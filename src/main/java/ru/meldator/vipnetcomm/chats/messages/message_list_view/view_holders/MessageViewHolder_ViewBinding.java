/*
 * Fills a MessageViewHolder's annotated fields from a source view and its resources, and unbind
 * later clears the view references. Views are looked up by id as required; dimensions are read as
 * pixel sizes and strings from resources.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

/**
 * Matches the annotations in MessageViewHolder field by field. Adding or renaming an annotated
 * field there needs a matching line here.
 */
public class MessageViewHolder_ViewBinding implements Unbinder {

  /**
   * Held until unbind; null afterwards, which marks the bindings as cleared.
   */
  private MessageViewHolder target;

  public MessageViewHolder_ViewBinding(MessageViewHolder target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description when the id is missing from the
    // layout. Typed lookups also check the view class.
    target.citationIcon = Utils.findRequiredView(source, R.id.citation_icon, "field 'citationIcon'");
    target.bubble = Utils.findRequiredView(source, R.id.bubble, "field 'bubble'");
    target.messageView = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'messageView'", AppCompatTextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.msg_time, "field 'timeView'", TextView.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.msg_indicator, "field 'indicatorView'", ImageView.class);
    target.citationView = Utils.findRequiredView(source, R.id.citation, "field 'citationView'");
    target.citationViewBackground = Utils.findRequiredView(source, R.id.citation_background, "field 'citationViewBackground'");
    target.labelForwarded = Utils.findRequiredViewAsType(source, R.id.label_forwarded, "field 'labelForwarded'", TextView.class);

    // Resources come from the source view's context, so dimensions follow that context's
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize rounds to whole pixels, which is what setPadding needs.
    target.verticalPadding = res.getDimensionPixelSize(R.dimen.msg_vertical_padding);
    target.verticalPaddingGrouped = res.getDimensionPixelSize(R.dimen.msg_vertical_padding_grouped);

    target.unknownError = res.getString(R.string.error_unknown);
    target.messageEditedFormat = res.getString(R.string.message_edited_format);
  }

  @Override
  public void unbind() {
    MessageViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the padding ints and the strings keep their values.
    target.citationIcon = null;
    target.bubble = null;
    target.messageView = null;
    target.timeView = null;
    target.indicatorView = null;
    target.citationView = null;
    target.citationViewBackground = null;
    target.labelForwarded = null;
  }
}
