/*
 * Shows an editing bar, hidden by default, while a message is being edited. start records the
 * event id, message field and close callback, then loads EditingInfo off the main thread. On the
 * main thread it either fills the bar and field, or stops if the event was removed or loading
 * failed. stop also serves as the click handler for the stop_editing button. A pending load is
 * disposed both on stop and when the view leaves the window.
 */
package ru.meldator.vipnetcomm.chats.editing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.rxwrapper.RxCore;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.ui_common.view.ViewUtilsKt;

public class EditingView extends FrameLayout {
  private static final Logger L = LoggerFactory.getLogger(EditingView.class.getSimpleName());

  private final RxEventManager rxEventManager;
  private Disposable loadDisposable;

  private Runnable closeListener;
  private Long eventId;
  private EditText messageField;
  private EditingViewHolder editingViewHolder;

  public EditingView(Context context) {
    this(context, null);
  }

  public EditingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EditingView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public EditingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    // Stays hidden until a load succeeds and show makes it visible.
    setVisibility(GONE);
    View view = inflate(context, R.layout.editing_progress, this);
    editingViewHolder = new EditingViewHolder(view);
    // Binding here attaches the stop_editing click to stop().
    ButterKnife.bind(this);
    rxEventManager = RxCore.getInstance(context).getRxEventManager();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Prevents a late result from touching a view that is no longer attached.
    if (loadDisposable != null) loadDisposable.dispose();
    super.onDetachedFromWindow();
  }

  public Long getEditingEventId() {
    return eventId;
  }

  /**
   * Взятие eventId с последующей очисткой
   */
  public Long popEditingEventId() {
    // Read before stop() sets eventId to null; the call also empties the message field and runs
    // the close callback.
    Long result = eventId;
    stop();
    return result;
  }

  public void start(long eventId, EditText messageField, boolean skipSettingText, EmptyMessageAvailabilityListener emptyListener, Runnable closeListener) {
    // Restarting with the same id is ignored, so user text isn't reset. A different id replaces
    // the previous edit.
    if (this.eventId != null && this.eventId == eventId) {
      return;
    }

    this.eventId = eventId;
    this.messageField = messageField;
    this.closeListener = closeListener;
    // Drops any earlier load so its late result can't overwrite the new event's state.
    if (loadDisposable != null) loadDisposable.dispose();
    loadDisposable = EditingInfo
        .create(eventId, rxEventManager)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            editingInfo -> {
              // A message removed before loading finished closes the bar instead of showing empty
              // content.
              if (editingInfo.isRemovedMarked) {
                stop();
              } else {
                show(editingInfo, skipSettingText);
                // Lets the caller enable sending empty text, which is true only for file messages.
                emptyListener.onEmptyMessageAvailable(editingInfo.emptyTextSupports);
              }
            },
            error -> {
              // Any failure, including an unsupported event type, is logged and closes the bar.
              L.error(error.toString(), error);
              stop();
            });
  }

  @OnClick(R.id.stop_editing)
  public void stop() {
    // Fields are nulled after use, so a repeated stop neither clears the field again nor reruns
    // the callback.
    this.eventId = null;
    if (loadDisposable != null) loadDisposable.dispose();
    if (messageField != null) {
      messageField.setText("");
      messageField = null;
    }
    if (closeListener != null) {
      closeListener.run();
      closeListener = null;
    }
    beginDelayedTransition();
    setVisibility(GONE);
  }

  private void show(EditingInfo editingInfo, boolean skipSettingText) {
    beginDelayedTransition();
    setVisibility(VISIBLE);
    if (!skipSettingText) {
      // Replaces the field text and places the cursor at its end, e.g. text hello gives selection
      // 5.
      messageField.setText(editingInfo.text);
      messageField.setSelection(editingInfo.text.length());
    }
    editingViewHolder.bind(editingInfo);
  }

  private void beginDelayedTransition() {
    // Animates the visibility change over 100 ms.
    ViewUtilsKt.beginDelayedTransition(this, 100L);
  }

  public interface EmptyMessageAvailabilityListener {
    public void onEmptyMessageAvailable(boolean emptyMessageAllowed);
  }
}
