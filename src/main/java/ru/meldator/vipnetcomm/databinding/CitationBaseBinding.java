/*
 * Gives typed access to the contact name, description, citation icon and preview image of the
 * citation_base layout. inflate builds the tree and passes it to bind. bind looks up the four
 * views in a fixed order and throws NullPointerException naming the first absent one, so a
 * returned instance has every field set.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class CitationBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView description;

  /**
   * Held as a plain View, so any widget class with this id satisfies bind.
   */
  @NonNull
  public final View icCitation;

  @NonNull
  public final ImageView preview;

  private CitationBaseBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contactName,
      @NonNull TextView description, @NonNull View icCitation, @NonNull ImageView preview) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.description = description;
    this.icCitation = icCitation;
    this.preview = preview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitationBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitationBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is attached by addView below when asked,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.citation_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitationBaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id tracks the view being looked up, so the error after a break names exactly that view;
      // later views are not searched.
      id = R.id.contact_name;
      TextView contactName = rootView.findViewById(R.id.contact_name);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = rootView.findViewById(R.id.description);
      if (description == null) {
        break missingId;
      }

      id = R.id.ic_citation;
      View icCitation = rootView.findViewById(R.id.ic_citation);
      if (icCitation == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = rootView.findViewById(R.id.preview);
      if (preview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new CitationBaseBinding((ConstraintLayout) rootView, contactName, description,
          icCitation, preview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
