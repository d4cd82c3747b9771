/*
 * Wraps the shared image-message layout, whose root is a ConstraintLayout, and exposes twelve
 * typed children: action button, citation frame, comment, delivery icon, image preview and its
 * background, info, forwarded label, labels background, space, time and user name. Both inflate
 * overloads pass the new root to bind, which can also take a root inflated elsewhere. bind finds
 * every child by id in declaration order and throws a NullPointerException naming the first absent
 * id. No child here is wrapped in a nested binding, and the root is reached only through getRoot.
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
import ru.meldator.vipnetcomm.chats.messages.message_list_view.view_holders.RoundedCornersImageView;

public final class ChatListImageBaseBinding implements ViewBinding {
  /**
   * Private; callers get it from getRoot(), which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FileMessageButton actionButton;

  @NonNull
  public final FrameLayout citation;

  @NonNull
  public final TextView comment;

  @NonNull
  public final ImageView deliveryIcon;

  /**
   * Also a project view type, subject to the same class check as actionButton when bind assigns
   * it.
   */
  @NonNull
  public final RoundedCornersImageView imagePreview;

  @NonNull
  public final View imagePreviewBg;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView labelForwarded;

  @NonNull
  public final View labelsBg;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView userName;

  /**
   * Private; bind reaches it only after all twelve lookups succeed, so no field is ever null.
   */
  private ChatListImageBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull FileMessageButton actionButton, @NonNull FrameLayout citation,
      @NonNull TextView comment, @NonNull ImageView deliveryIcon,
      @NonNull RoundedCornersImageView imagePreview, @NonNull View imagePreviewBg,
      @NonNull TextView info, @NonNull TextView labelForwarded, @NonNull View labelsBg,
      @NonNull Space space, @NonNull TextView time, @NonNull TextView userName) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.citation = citation;
    this.comment = comment;
    this.deliveryIcon = deliveryIcon;
    this.imagePreview = imagePreview;
    this.imagePreviewBg = imagePreviewBg;
    this.info = info;
    this.labelForwarded = labelForwarded;
    this.labelsBg = labelsBg;
    this.space = space;
    this.time = time;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatListImageBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with a null parent there are no parent layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatListImageBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching; the attach step
    // happens below only when asked, and it needs parent to be non-null.
    View root = inflater.inflate(R.layout.chat_list_image_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatListImageBaseBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // The twelve lookups run in the order the fields are declared. Example: if only user_name is
    // absent, eleven lookups pass, id is left at R.id.user_name, and the message names user_name.
    // If several are absent, only the earliest is reported.
    missingId: {
      id = R.id.actionButton;
      FileMessageButton actionButton = rootView.findViewById(R.id.actionButton);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.citation;
      FrameLayout citation = rootView.findViewById(R.id.citation);
      if (citation == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = rootView.findViewById(R.id.comment);
      if (comment == null) {
        break missingId;
      }

      id = R.id.deliveryIcon;
      ImageView deliveryIcon = rootView.findViewById(R.id.deliveryIcon);
      if (deliveryIcon == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      RoundedCornersImageView imagePreview = rootView.findViewById(R.id.imagePreview);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.imagePreviewBg;
      View imagePreviewBg = rootView.findViewById(R.id.imagePreviewBg);
      if (imagePreviewBg == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(R.id.info);
      if (info == null) {
        break missingId;
      }

      // Layout ids here mix snake_case (label_forwarded, user_name) with camelCase (actionButton,
      // deliveryIcon), while the fields are all camelCase. Each lookup must use the exact R.id
      // constant, not one derived from the field name.
      id = R.id.label_forwarded;
      TextView labelForwarded = rootView.findViewById(R.id.label_forwarded);
      if (labelForwarded == null) {
        break missingId;
      }

      id = R.id.labelsBg;
      View labelsBg = rootView.findViewById(R.id.labelsBg);
      if (labelsBg == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = rootView.findViewById(R.id.space);
      if (space == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(R.id.time);
      if (time == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = rootView.findViewById(R.id.user_name);
      if (userName == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // wrong root type would throw ClassCastException.
      return new ChatListImageBaseBinding((ConstraintLayout) rootView, actionButton, citation,
          comment, deliveryIcon, imagePreview, imagePreviewBg, info, labelForwarded, labelsBg,
          space, time, userName);
    }
    // The id is turned into its package:type/entry resource name, which makes the exception text
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
