/*
 * Base view holder for chat list rows: it keeps per-row text scaling and builds click handlers
 * that toggle message selection. Subclasses call declareScalableTexts once their views exist,
 * which records each text view's pixel size at that moment as its baseline. onScaleChanged then
 * resizes every registered view from its baseline. The selection listeners only act when the row's
 * context is a MessageActionActivity, and they report selection changes back to it by event id.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.messages.message_action.MessageActionActivity;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.ListItem;
import ru.meldator.vipnetcomm.chats.messages.scale.ChatScalePreferences;
import ru.meldator.vipnetconnectwrapper.eventManager.events.EventInfo;

/**
 * Both text scaling and selection handling live here, so each row type shares one path for both.
 */
public abstract class ListItemViewHolder<T extends ListItem> extends RecyclerView.ViewHolder implements ChatScaleListenerViewHolder {

  /**
   * Built once per holder from the item view's context, and read again on every scale change so
   * the latest setting is applied.
   */
  private final ChatScalePreferences scalePreferences;
  /**
   * Baseline pixel sizes keyed by view. Scaling always multiplies the stored baseline, never the
   * current size, so repeated changes do not compound. For example, a 40px baseline at scale 1.25
   * becomes 50px, and returning to scale 1.0 gives 40px again.
   */
  private final Map<TextView, Float> scalableTextDefaultPxSizes = new HashMap<>();

  public ListItemViewHolder(View itemView) {
    super(itemView);
    scalePreferences = new ChatScalePreferences(itemView.getContext());
  }

  @Override
  public void onScaleChanged() {
    // Only views registered through declareScalableTexts are affected; views never declared keep
    // whatever size they have.
    float scale = scalePreferences.getTextScale();
    for (Map.Entry<TextView, Float> entry : scalableTextDefaultPxSizes.entrySet()) {
      entry.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, entry.getValue() * scale);
    }
  }

  /**
   * Call this while the views still have their unscaled sizes, because getTextSize is taken as the
   * baseline. Declaring the same view again overwrites its earlier entry.
   */
  protected final void declareScalableTexts(TextView... textViews) {
    for (TextView textView : textViews) {
      scalableTextDefaultPxSizes.put(textView, textView.getTextSize());
    }
  }

  public abstract void bind(T item, int position, CitationClickListener citationClickListener);

  /**
   * False when the row is shown in any other context, so rows there never enter selection
   * behaviour.
   */
  protected boolean isSelectionActive() {
    Context context = this.itemView.getContext();
    return (context instanceof MessageActionActivity) &&
        ((MessageActionActivity) context).isMessageSelectionActive();
  }

  protected View.OnClickListener getSelectionOnClickListener(EventInfo eventInfo) {
    // Wraps the single event id in a one-element list so single messages and multi-event rows
    // share one code path.
    return getSelectionOnClickListener(Collections.singletonList(eventInfo.getId()));
  }

  /**
   * Returns null outside a MessageActionActivity; passing that to setOnClickListener removes any
   * listener left from an earlier bind. A plain tap toggles selection only while selection mode is
   * already on.
   */
  protected View.OnClickListener getSelectionOnClickListener(List<Long> eventIds) {
    Context context = this.itemView.getContext();
    if (context instanceof MessageActionActivity) {
      MessageActionActivity activity = (MessageActionActivity) context;
      return v -> {
        if (activity.isMessageSelectionActive()) {
          performMessageSelectionAction(activity, eventIds);
        }
      };
    } else {
      return null;
    }
  }

  protected View.OnLongClickListener getSelectionOnLongClickListener(EventInfo eventInfo) {
    return getSelectionOnLongClickListener(Collections.singletonList(eventInfo.getId()));
  }

  /**
   * A long press toggles selection even when selection mode is off. Returning true consumes the
   * long press.
   */
  protected View.OnLongClickListener getSelectionOnLongClickListener(List<Long> eventIds) {
    Context context = this.itemView.getContext();
    if (context instanceof MessageActionActivity) {
      MessageActionActivity activity = (MessageActionActivity) context;
      return v -> {
        performMessageSelectionAction(activity, eventIds);
        return true;
      };
    } else {
      return null;
    }
  }

  /**
   * Only the first id decides whether the group counts as selected, and the whole list is then
   * selected or unselected together. An empty list throws IndexOutOfBoundsException from get(0).
   */
  private void performMessageSelectionAction(MessageActionActivity activity, List<Long> eventIds) {
    if (!activity.isMessageSelected(eventIds.get(0))) {
      activity.onItemSelected(eventIds);
    } else {
      activity.onItemUnselected(eventIds);
    }
  }

}
