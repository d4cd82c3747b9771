/*
 * Wraps the emotion_dialog layout, whose root is itself a GridView. bind checks no child ids: it
 * only rejects a null root and casts it. Both fields of the binding therefore reference the same
 * GridView object.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class EmotionDialogBinding implements ViewBinding {
  @NonNull
  private final GridView rootView;

  @NonNull
  public final GridView emotionsLayout;

  private EmotionDialogBinding(@NonNull GridView rootView, @NonNull GridView emotionsLayout) {
    this.rootView = rootView;
    this.emotionsLayout = emotionsLayout;
  }

  @Override
  @NonNull
  public GridView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmotionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the grid unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmotionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.emotion_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null here whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmotionDialogBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would yield a binding with
    // null fields. The check turns that into an immediate NullPointerException with the message
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the grid itself, so there is nothing to search for. A root that is not a
    // GridView throws ClassCastException here.
    GridView emotionsLayout = (GridView) rootView;

    return new EmotionDialogBinding((GridView) rootView, emotionsLayout);
  }
}
