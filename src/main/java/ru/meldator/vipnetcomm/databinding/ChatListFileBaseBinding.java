/*
 * Binds the chat_list_file_base layout, a ConstraintLayout with eleven bound children: a
 * FileMessageButton, file icon, name and size, a citation frame with its background, a forwarded
 * label, user name, message text, a TightTextView info field and a Space. inflate creates the tree
 * and bind looks up each child in order. The first absent child makes bind throw with its name, so
 * a returned binding never holds a null field.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view.FileMessageButton;
import ru.meldator.vipnetcomm.ui_common.view.TightTextView;

public final class ChatListFileBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the project's FileMessageButton; if the view with this id is of another class, the
   * assignment from findViewById throws ClassCastException.
   */
  @NonNull
  public final FileMessageButton actionButton;

  @NonNull
  public final FrameLayout citation;

  /**
   * A plain View, so only generic View methods are available without a cast.
   */
  @NonNull
  public final View citationBackground;

  @NonNull
  public final ImageView documentIcon;

  @NonNull
  public final TextView fileName;

  /**
   * A Space is bound like any other child, so it must exist in the layout or bind fails.
   */
  @NonNull
  public final Space indicatorSpace;

  /**
   * Typed as TightTextView, so the view with id info must be that class for bind to succeed.
   */
  @NonNull
  public final TightTextView info;

  @NonNull
  public final TextView labelForwarded;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView userName;

  private ChatListFileBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull FileMessageButton actionButton, @NonNull FrameLayout citation,
      @NonNull View citationBackground, @NonNull ImageView documentIcon,
      @NonNull TextView fileName, @NonNull Space indicatorSpace, @NonNull TightTextView info,
      @NonNull TextView labelForwarded, @NonNull TextView msgText, @NonNull TextView size,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.citation = citation;
    this.citationBackground = citationBackground;
    this.documentIcon = documentIcon;
    this.fileName = fileName;
    this.indicatorSpace = indicatorSpace;
    this.info = info;
    this.labelForwarded = labelForwarded;
    this.msgText = msgText;
    this.size = size;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListFileBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached form: no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListFileBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build LayoutParams for the root; adding to it is done explicitly
    // below.
    View root = inflater.inflate(R.layout.chat_list_file_base, parent, false);
    // Requires a non-null parent when true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListFileBaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, actionButton first and user_name last; each writes id before
    // searching, so the error below can name whichever one failed.
    missingId: {
      id = R.id.actionButton;
      FileMessageButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.citation;
      FrameLayout citation = rootView.findViewById(id);
      if (citation == null) {
        break missingId;
      }

      id = R.id.citation_background;
      View citationBackground = rootView.findViewById(id);
      if (citationBackground == null) {
        break missingId;
      }

      id = R.id.documentIcon;
      ImageView documentIcon = rootView.findViewById(id);
      if (documentIcon == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = rootView.findViewById(id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.indicatorSpace;
      Space indicatorSpace = rootView.findViewById(id);
      if (indicatorSpace == null) {
        break missingId;
      }

      id = R.id.info;
      TightTextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.label_forwarded;
      TextView labelForwarded = rootView.findViewById(id);
      if (labelForwarded == null) {
        break missingId;
      }

      id = R.id.msg_text;
      TextView msgText = rootView.findViewById(id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = rootView.findViewById(id);
      if (size == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the root must be a ConstraintLayout or this cast throws.
      return new ChatListFileBaseBinding((ConstraintLayout) rootView, actionButton, citation,
          citationBackground, documentIcon, fileName, indicatorSpace, info, labelForwarded, msgText,
          size, userName);
    }
    // For example, if msg_text is absent, the eight lookups before it succeed and the message ends
    // with id/msg_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
