/*
 * Binds the answer slider layout, which is inflated directly into a caller-supplied parent, to a
 * holder with two image buttons and four plain views. There is no overload that inflates detached:
 * the layout's views are added to parent and bind searches parent, so the holder's root is the
 * parent container itself. bind reports the first missing child by resource name.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import ru.meldator.vipnetcomm.R;

public final class AnswerSliderBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view was passed to bind. When the holder comes from
   * inflate, that view is the parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton answer;

  @NonNull
  public final View answerTail;

  @NonNull
  public final ImageButton decline;

  @NonNull
  public final View declineTail;

  @NonNull
  public final View leftRows;

  @NonNull
  public final View rightRows;

  private AnswerSliderBinding(@NonNull View rootView, @NonNull ImageButton answer,
      @NonNull View answerTail, @NonNull ImageButton decline, @NonNull View declineTail,
      @NonNull View leftRows, @NonNull View rightRows) {
    this.rootView = rootView;
    this.answer = answer;
    this.answerTail = answerTail;
    this.decline = decline;
    this.declineTail = declineTail;
    this.leftRows = leftRows;
    this.rightRows = rightRows;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AnswerSliderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked first because the two-argument inflate below attaches the layout's views to parent,
    // and a null parent would leave nothing to bind against.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.answer_slider, parent);
    // Binds against parent rather than the value inflate returns. With a non-null root, inflate
    // returns that root, so both are the same view.
    return bind(parent);
  }

  @NonNull
  public static AnswerSliderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ru.meldator.vipnetcomm.R.id.answer;
      ImageButton answer = rootView.findViewById(id);
      if (answer == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.answer_tail;
      View answerTail = rootView.findViewById(id);
      if (answerTail == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.decline;
      ImageButton decline = rootView.findViewById(id);
      if (decline == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.decline_tail;
      View declineTail = rootView.findViewById(id);
      if (declineTail == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.left_rows;
      View leftRows = rootView.findViewById(id);
      if (leftRows == null) {
        break missingId;
      }

      id = ru.meldator.vipnetcomm.R.id.right_rows;
      View rightRows = rootView.findViewById(id);
      if (rightRows == null) {
        break missingId;
      }

      // rootView is stored uncast, so any view that contains the six children can back this
      // holder.
      return new AnswerSliderBinding(rootView, answer, answerTail, decline, declineTail, leftRows,
          rightRows);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(
        rootView.getResources().getResourceName(id)));
  }
}
