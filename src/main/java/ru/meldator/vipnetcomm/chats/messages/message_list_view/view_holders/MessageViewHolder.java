/*
 * Binds a text-message row: message text with marks, send time with an edited marker, an optional
 * quoted-message preview, a forwarded-from label and group-aware vertical padding. The row also
 * supports a right swipe: the bubble slides with the finger, the citation icon grows with the
 * distance, and completing the swipe runs the citation action stored by the last bind. Views and
 * resources are injected by ButterKnife in the constructor. Everything that uses them must come
 * after that call.
 */
package ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.cache.ContactData;
import ru.meldator.vipnetcomm.chats.citation.CitationActionListener;
import ru.meldator.vipnetcomm.chats.citation.CitationClickListener;
import ru.meldator.vipnetcomm.chats.citation.CitationInfo;
import ru.meldator.vipnetcomm.chats.citation.CitationViewHolder;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.list_items.LIMessage;
import ru.meldator.vipnetcomm.profiles.personal.PersonalProfileActivity;
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity;
import ru.meldator.vipnetcomm.rxwrapper.events.ForwardedEventKt;
import ru.meldator.vipnetcomm.view.swipe_items.SwipeableItemVH;
import ru.meldator.vipnetconnectwrapper.eventManager.events.TextMessageInfo;

@SuppressWarnings("WeakerAccess")
abstract class MessageViewHolder<T extends LIMessage> extends HighlightableViewHolder<T> implements SwipeableItemVH {

  /**
   * Fills the quoted-message block inside citationView; created once and reused on every bind.
   */
  private CitationViewHolder citationViewHolder;

  @BindView(R.id.citation_icon)
  View citationIcon;

  @BindView(R.id.bubble)
  View bubble;

  @BindView(R.id.msg_text)
  AppCompatTextView messageView;

  @BindView(R.id.msg_time)
  TextView timeView;

  @BindView(R.id.msg_indicator)
  ImageView indicatorView;

  @BindView(R.id.citation)
  View citationView;

  @BindView(R.id.citation_background)
  View citationViewBackground;

  @BindView(R.id.label_forwarded)
  TextView labelForwarded;

  @BindDimen(R.dimen.msg_vertical_padding)
  int verticalPadding;

  @BindDimen(R.dimen.msg_vertical_padding_grouped)
  int verticalPaddingGrouped;

  @BindString(R.string.error_unknown)
  String unknownError;

  @BindString(R.string.message_edited_format)
  String messageEditedFormat;

  /**
   * Formats times as hours and minutes in 24-hour form, for example 14:05.
   */
  private SimpleDateFormat eventTimeFormat;
  /**
   * Id of the event bound last. It tells a rebind of the same message apart from a recycled row
   * showing a different one.
   */
  private Long lastItemId = null;
  /**
   * One ChangeBounds transition is reused so that rebinding the same message animates size changes
   * inside the bubble.
   */
  private Transition transition = new ChangeBounds();
  /**
   * Replaced on each bind so a swipe always cites the message currently shown.
   */
  private Runnable citationAction;

  MessageViewHolder(View itemView) {
    super(itemView);
    // Must run first, because every annotated field below is null until it does.
    ButterKnife.bind(this, itemView);
    eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    citationViewHolder = new CitationViewHolder(citationView);
    // The citation's name and description views are registered from inside citationView, so quoted
    // text scales with the message text.
    declareScalableTexts(messageView, timeView, citationView.findViewById(R.id.contact_name),
        citationView.findViewById(R.id.description), labelForwarded);
    // The factory is set first, and text is then set as SPANNABLE so the view keeps a spannable
    // buffer built by that factory.
    messageView.setSpannableFactory(TextMessageSpannableFactory.INSTANCE);
    messageView.setText("", TextView.BufferType.SPANNABLE);
  }

  @Override
  public int getRightSwipeSize() {
    // The swipe distance equals the icon width plus its horizontal margins. For example, 48 + 8 +
    // 8 gives 64px.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) citationIcon.getLayoutParams();
    return citationIcon.getWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
  }

  @Override
  public int getLeftSwipeSize() {
    // Zero disables the left swipe.
    return 0;
  }

  @Override
  public int getCancelSwipeSize() {
    // Half the right swipe size, so with a 64px swipe size the threshold is 32px.
    return getRightSwipeSize() / 2;
  }

  /**
   * No left action, matching the zero left swipe size.
   */
  @Override
  public void onLeftAction() {

  }

  @Override
  public void onRightAction() {
    if (citationAction != null) {
      citationAction.run();
    }
  }

  @Override
  public void computeSwipe(float swipeMovePixels) {
    // The scale is the swipe fraction capped at 1. With a 64px swipe size, 32px gives 0.5, and
    // 96px stays at 1.
    bubble.setTranslationX(swipeMovePixels);
    float scale = Math.min(1, Math.abs(swipeMovePixels / getRightSwipeSize()));
    citationIcon.setScaleX(scale);
    citationIcon.setScaleY(scale);
  }

  @Override
  public void bind(final T item, int position, CitationClickListener citationClickListener) {
    // A different event, or the first bind, just records the id. Rebinding the same event starts a
    // delayed transition so layout changes inside the bubble animate.
    if (lastItemId == null || !lastItemId.equals(item.event.getId())) {
      lastItemId = item.event.getId();
    } else {
      TransitionManager.beginDelayedTransition((ViewGroup) bubble, transition);
    }
    // Runs the highlight handling of the parent before this row's own fields are set.
    super.bind(item, position, citationClickListener);
    // Collapses the swipe icon so a recycled row does not show the scale left from an earlier
    // swipe.
    citationIcon.setScaleX(0);
    citationIcon.setScaleY(0);
    TextMessageInfo message = item.event;
    messageView.setText(item.getMarkedText());
    long time = message.getTime();
    String timeText = eventTimeFormat.format(new Date(time));
    if (message.isEdited()) {
      // The edited format gets the formatted time as its argument, so the marker and the time
      // appear together.
      timeText = String.format(Locale.getDefault(), messageEditedFormat, timeText);
    }
    timeView.setText(timeText);
    itemView.setOnClickListener(getSelectionOnClickListener(message));
    itemView.setOnLongClickListener(getSelectionOnLongClickListener(message));
    // Taps and long presses on the text are passed to the row, so selection still works when the
    // tap lands on the text.
    messageView.setOnClickListener(v -> itemView.performClick());
    messageView.setOnLongClickListener(v -> itemView.performLongClick());
    // Makes links in the marked text respond to taps.
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
    // Looks up the listener from the context only when run. Nothing happens if the context does
    // not implement CitationActionListener.
    citationAction = () -> {
      Context context = this.itemView.getContext();
      if (context instanceof CitationActionListener) {
        ((CitationActionListener) context).onStartCitation(item.event.getId(), false);
      }
    };
    CitationInfo citationInfo = item.getCitationInfo();
    if (citationInfo != null) {
      citationView.setVisibility(View.VISIBLE);
      citationViewBackground.setVisibility(View.VISIBLE);
      citationViewHolder.bind(citationInfo);
      // The REMOVED_FROM_HISTORY sentinel, matched by identity, gets no click handler. Any other
      // citation reports the quoted event id together with this message's id.
      citationViewBackground.setOnClickListener(citationInfo == CitationInfo.REMOVED_FROM_HISTORY ? null :
          v -> citationClickListener.onCitationClick(citationInfo.eventId, message.getId()));
    } else {
      citationView.setVisibility(View.GONE);
      citationViewBackground.setVisibility(View.GONE);
    }
    // Full padding appears only at group edges: a header gets it on top, a footer at the bottom,
    // and a message that is both gets it on both sides. Middle messages use the grouped padding on
    // both sides.
    itemView.setPadding(
        itemView.getPaddingLeft(), item.isGroupHeader() ? verticalPadding : verticalPaddingGrouped,
        itemView.getPaddingRight(), item.isGroupFooter() ? verticalPadding : verticalPaddingGrouped);
    if (ForwardedEventKt.isForwarded(item.event)) {
      labelForwarded.setVisibility(View.VISIBLE);
      ContactData forwardedFrom = item.getForwardedFrom();
      labelForwarded.setText(ForwardLabelKt.getForwardedLabel(labelForwarded, forwardedFrom));
      if (forwardedFrom != null) {
        // Opens the user's own profile for a self contact, otherwise the profile of that contact's
        // id.
        labelForwarded.setOnClickListener(v -> {
          if (forwardedFrom.isSelfContact) {
            PersonalProfileActivity.intent(v.getContext()).start();
          } else {
            UserProfileActivity.intent(v.getContext()).id(forwardedFrom.id).start();
          }
        });
      } else {
        // Cleared so a recycled label cannot open a contact from a previous bind.
        labelForwarded.setOnClickListener(null);
      }
    } else {
      labelForwarded.setVisibility(View.GONE);
    }

  }
}
