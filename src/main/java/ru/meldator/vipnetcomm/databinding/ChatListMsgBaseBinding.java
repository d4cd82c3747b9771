/*
 * Wraps the shared text-message layout, a ConstraintLayout root holding a citation frame, a
 * citation background, a forwarded label, the message text and the user name. Both inflate
 * overloads end in bind, which also accepts a caller-inflated root. bind finds the five children
 * in declaration order and throws a NullPointerException naming the first id it cannot find.
 * Unlike the row bindings, none of these children is wrapped in a nested binding.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.TightTextView;

public final class ChatListMsgBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout citation;

  @NonNull
  public final View citationBackground;

  @NonNull
  public final TextView labelForwarded;

  @NonNull
  public final TightTextView msgText;

  @NonNull
  public final TextView userName;

  /**
   * Private; only bind creates instances, and only after all five lookups succeed.
   */
  private ChatListMsgBaseBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout citation,
      @NonNull View citationBackground, @NonNull TextView labelForwarded,
      @NonNull TightTextView msgText, @NonNull TextView userName) {
    this.rootView = rootView;
    this.citation = citation;
    this.citationBackground = citationBackground;
    this.labelForwarded = labelForwarded;
    this.msgText = msgText;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListMsgBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListMsgBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps attachment separate from layout-param resolution. The explicit
    // addView below runs only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_list_msg_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListMsgBaseBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Example: a root with citation and citation_background but no label_forwarded ends the search
    // with id equal to R.id.label_forwarded. Neither msg_text nor user_name is checked, and the
    // message names label_forwarded.
    missingId: {
      id = R.id.citation;
      FrameLayout citation = rootView.findViewById(R.id.citation);
      if (citation == null) {
        break missingId;
      }

      id = R.id.citation_background;
      View citationBackground = rootView.findViewById(R.id.citation_background);
      if (citationBackground == null) {
        break missingId;
      }

      // These ids use snake_case while the fields are camelCase, so renaming a layout id means
      // changing the R.id constant here, not the field.
      id = R.id.label_forwarded;
      TextView labelForwarded = rootView.findViewById(R.id.label_forwarded);
      if (labelForwarded == null) {
        break missingId;
      }

      id = R.id.msg_text;
      TightTextView msgText = rootView.findViewById(R.id.msg_text);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(R.id.user_name);
      if (userName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ChatListMsgBaseBinding((ConstraintLayout) rootView, citation, citationBackground,
          labelForwarded, msgText, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
