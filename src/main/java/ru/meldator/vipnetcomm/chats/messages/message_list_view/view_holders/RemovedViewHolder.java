/*
 * Base binding for removed-message rows: it shows the item's time, wires selection clicks for the
 * removed event and applies group-aware vertical padding. Views and dimensions are injected by
 * ButterKnife in the constructor. The removed label and the time view are registered for text
 * scaling.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIRemoved;

/**
 * Outgoing subclasses add the status indicator and bubble background; this class leaves both
 * untouched.
 */
public abstract class RemovedViewHolder<T extends LIRemoved> extends HighlightableViewHolder<T> {

  @BindView(R.id.bubble)
  View bubble;

  @BindView(R.id.msg_time)
  TextView timeView;

  @BindView(R.id.msg_indicator)
  ImageView indicatorView;

  @BindDimen(R.dimen.msg_vertical_padding)
  int verticalPadding;

  @BindDimen(R.dimen.msg_vertical_padding_grouped)
  int verticalPaddingGrouped;

  /**
   * Formats the removal row's time as hours and minutes in 24-hour form.
   */
  private SimpleDateFormat eventTimeFormat;


  public RemovedViewHolder(View itemView) {
    super(itemView);
    // Must precede declareScalableTexts, because timeView is null until binding.
    ButterKnife.bind(this, itemView);

    eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    // The label has no injected field, so it is looked up by id here only to register it for
    // scaling.
    declareScalableTexts(itemView.findViewById(R.id.removed_label), timeView);
  }

  @Override
  public void bind(T item, int position, CitationClickListener citationClickListener) {
    super.bind(item, position, citationClickListener);
    // Uses the list item's own time field rather than reading a time from the event.
    String timeText = eventTimeFormat.format(new Date(item.time));
    timeView.setText(timeText);

    // Selection is keyed on the removed event's id, so a removed message can be selected like a
    // normal one.
    itemView.setOnClickListener(getSelectionOnClickListener(item.event));
    itemView.setOnLongClickListener(getSelectionOnLongClickListener(item.event));

    // Full padding appears only at group edges, top for a header and bottom for a footer. Every
    // other side uses the grouped padding.
    itemView.setPadding(
        itemView.getPaddingLeft(), item.isGroupHeader() ? verticalPadding : verticalPaddingGrouped,
        itemView.getPaddingRight(), item.isGroupFooter() ? verticalPadding : verticalPaddingGrouped);
  }
}
