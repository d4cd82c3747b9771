/*
 * Holds typed references to the views of the chat_list_msg_text_indicator layout: a LinearLayout
 * root with an ImageView and a TextView inside. Both inflate overloads build the view tree and
 * pass it to bind. bind looks up each child by id and either builds the holder or throws, naming
 * the first id it could not find. The root is exposed twice, through getRoot and as the public
 * indicator field.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ChatListMsgTextIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout indicator;

  @NonNull
  public final ImageView msgIndicator;

  @NonNull
  public final TextView msgTime;

  private ChatListMsgTextIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout indicator, @NonNull ImageView msgIndicator,
      @NonNull TextView msgTime) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.msgIndicator = msgIndicator;
    this.msgTime = msgTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListMsgTextIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListMsgTextIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attach set to false so it can supply layout parameters,
    // while attaching stays under this method's control. Passing attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.chat_list_msg_text_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListMsgTextIndicatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException, not with the missing-id error.
      LinearLayout indicator = (LinearLayout) rootView;

      id = R.id.msg_indicator;
      ImageView msgIndicator = rootView.findViewById(id);
      if (msgIndicator == null) {
        break missingId;
      }

      id = R.id.msg_time;
      TextView msgTime = rootView.findViewById(id);
      if (msgTime == null) {
        break missingId;
      }

      return new ChatListMsgTextIndicatorBinding((LinearLayout) rootView, indicator, msgIndicator,
          msgTime);
    }
    // id still holds the last id tried, so the message names the first absent child. If both
    // children are missing, it names msg_indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
