/*
 * Gives typed access to the stop button of the citation_progress layout: inflate builds the tree,
 * and bind finds the one required view or throws naming it.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class CitationProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageButton, so the layout must use that class or a subclass for this id.
   */
  @NonNull
  public final ImageButton stopCitation;

  private CitationProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton stopCitation) {
    this.rootView = rootView;
    this.stopCitation = stopCitation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CitationProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CitationProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root gets the parent's layout params; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.citation_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CitationProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, the id reported on failure can only be stop_citation.
      id = R.id.stop_citation;
      ImageButton stopCitation = rootView.findViewById(R.id.stop_citation);
      if (stopCitation == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new CitationProgressBinding((ConstraintLayout) rootView, stopCitation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
