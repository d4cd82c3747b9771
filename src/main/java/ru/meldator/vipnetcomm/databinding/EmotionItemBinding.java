/*
 * Binds the emotion_item layout, a LinearLayout holding one ImageView. inflate creates the view
 * detached, adds it to a parent only on request, and calls bind. bind resolves the image by id or
 * throws a NullPointerException naming the resource.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class EmotionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView emoticImage;

  private EmotionItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView emoticImage) {
    this.rootView = rootView;
    this.emoticImage = emoticImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmotionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the item gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmotionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.emotion_item, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmotionItemBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so leaving the block always means emotic_image was not found and
    // id still holds it for the message.
    missingId: {
      id = R.id.emotic_image;
      ImageView emoticImage = rootView.findViewById(id);
      if (emoticImage == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another type throws ClassCastException.
      return new EmotionItemBinding((LinearLayout) rootView, emoticImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
