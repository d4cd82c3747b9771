/*
 * Binds a media link row holding four TextViews (host, link, messageText and time) inside a
 * ConstraintLayout. Inflate builds the row and hands it to bind. Bind resolves the children in
 * that order and throws with the resource name of the first one missing, so a successful binding
 * carries four non-null views.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class MediaLinkListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView host;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView time;

  /**
   * All four children share the TextView type, so the compiler cannot catch arguments swapped
   * between host, link, messageText and time.
   */
  private MediaLinkListItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView host,
      @NonNull TextView link, @NonNull TextView messageText, @NonNull TextView time) {
    this.rootView = rootView;
    this.host = host;
    this.link = link;
    this.messageText = messageText;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaLinkListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaLinkListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when non-null, supplies layout params. Attaching is a separate addView call that
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.media_link_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaLinkListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each miss breaks straight to the throw; for example, a row lacking link and time reports
    // link, since time is never searched.
    missingId: {
      id = R.id.host;
      TextView host = rootView.findViewById(R.id.host);
      if (host == null) {
        break missingId;
      }

      id = R.id.link;
      TextView link = rootView.findViewById(R.id.link);
      if (link == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = rootView.findViewById(R.id.messageText);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(R.id.time);
      if (time == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row root is not a ConstraintLayout.
      return new MediaLinkListItemBinding((ConstraintLayout) rootView, host, link, messageText,
          time);
    }
    // id names the first lookup that returned null, and getResourceName renders it readably for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
