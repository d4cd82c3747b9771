/*
 * Binds the chat_list_system_item layout, a LinearLayout root with a single TightTextView for the
 * message text. inflate builds the tree, optionally adds it to a parent, and passes it to bind.
 * bind takes the root as itemLayout and looks up msg_text.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.TightTextView;

public final class ChatListSystemItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TightTextView msgText;

  private ChatListSystemItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemLayout, @NonNull TightTextView msgText) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.msgText = msgText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListSystemItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListSystemItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets the parent supply layout parameters. attachToParent true
    // then adds the view itself, so the parent must not be null in that case.
    View root = inflater.inflate(R.layout.chat_list_system_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListSystemItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before msg_text is searched.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.msg_text;
      TightTextView msgText = rootView.findViewById(id);
      if (msgText == null) {
        break missingId;
      }

      return new ChatListSystemItemBinding((LinearLayout) rootView, itemLayout, msgText);
    }
    // msg_text is the only id looked up, so this message can name only that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
