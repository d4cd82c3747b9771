/*
 * Binds the media view layout, whose root is a ConstraintLayout. inflate turns the layout resource
 * into views, and bind collects seven children into final fields: the counter, description, info
 * panel, recycler view, sender name, time text and toolbar. bind succeeds only when all seven are
 * found. Otherwise it throws a NullPointerException naming the first missing id, so a returned
 * binding never has null fields.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class ActivityMediaViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout infoPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView senderName;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; reached only from bind, after every lookup returned non-null.
   */
  private ActivityMediaViewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView counter,
      @NonNull TextView description, @NonNull LinearLayout infoPanel,
      @NonNull RecyclerView recyclerView, @NonNull TextView senderName,
      @NonNull TextView timeText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.counter = counter;
    this.description = description;
    this.infoPanel = infoPanel;
    this.recyclerView = recyclerView;
    this.senderName = senderName;
    this.timeText = timeText;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root typed as ConstraintLayout, matching the cast made in bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since it receives the root via addView.
   */
  @NonNull
  public static ActivityMediaViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the return value stays the layout's own root; with true, LayoutInflater would
    // return parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_media_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaViewBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Each break leaves the block before the constructor is reached. For example, with counter and
    // description present but infoPanel absent, id stays at R.id.infoPanel and the message names
    // it.
    missingId: {
      id = R.id.counter;
      TextView counter = (TextView) rootView.findViewById(id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = (TextView) rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.infoPanel;
      LinearLayout infoPanel = (LinearLayout) rootView.findViewById(id);
      if (infoPanel == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.senderName;
      TextView senderName = (TextView) rootView.findViewById(id);
      if (senderName == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = (TextView) rootView.findViewById(id);
      if (timeText == null) {
        break missingId;
      }

      // Only the toolbar id is taken from the com.vipnet.connect R class; the rest come from this
      // package's R.
      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, and a child
      // of the wrong class fails its own cast earlier.
      return new ActivityMediaViewBinding((ConstraintLayout) rootView, counter, description,
          infoPanel, recyclerView, senderName, timeText, toolbar);
    }
    // Resolves the numeric id to its resource name, which becomes the end of the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
