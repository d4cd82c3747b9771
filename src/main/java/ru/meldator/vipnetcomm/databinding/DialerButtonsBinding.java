/*
 * Binds the dialer_buttons layout, a ConstraintLayout holding a call FloatingActionButton,
 * video-call and erase ImageButtons, TextViews for digits 0 to 9, star and sharp, and a separate
 * key0Text TextView. inflate builds the layout detached, adds it to a parent only when asked, and
 * passes it to bind. bind resolves all sixteen children in a fixed order and passes them to the
 * private constructor. The first id it cannot find stops the lookups and is reported in a
 * NullPointerException. Every field is final and set once, so the holder always exposes the views
 * found at bind time.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;

public final class DialerButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton buttonCall;

  @NonNull
  public final ImageButton buttonVideoCall;

  @NonNull
  public final ImageButton eraseButton;

  @NonNull
  public final TextView key0;

  /**
   * key0Text is a separate TextView from key0, with its own id and its own lookup in bind.
   */
  @NonNull
  public final TextView key0Text;

  @NonNull
  public final TextView key1;

  @NonNull
  public final TextView key2;

  @NonNull
  public final TextView key3;

  @NonNull
  public final TextView key4;

  @NonNull
  public final TextView key5;

  @NonNull
  public final TextView key6;

  @NonNull
  public final TextView key7;

  @NonNull
  public final TextView key8;

  @NonNull
  public final TextView key9;

  @NonNull
  public final TextView keySharp;

  @NonNull
  public final TextView keyStar;

  /**
   * Arguments are taken positionally in the same order bind passes them. Since thirteen of them
   * are TextViews, swapping two in the call would still compile but wire a field to the wrong key.
   */
  private DialerButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton buttonCall, @NonNull ImageButton buttonVideoCall,
      @NonNull ImageButton eraseButton, @NonNull TextView key0, @NonNull TextView key0Text,
      @NonNull TextView key1, @NonNull TextView key2, @NonNull TextView key3, @NonNull TextView key4,
      @NonNull TextView key5, @NonNull TextView key6, @NonNull TextView key7,
      @NonNull TextView key8, @NonNull TextView key9, @NonNull TextView keySharp,
      @NonNull TextView keyStar) {
    this.rootView = rootView;
    this.buttonCall = buttonCall;
    this.buttonVideoCall = buttonVideoCall;
    this.eraseButton = eraseButton;
    this.key0 = key0;
    this.key0Text = key0Text;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keySharp = keySharp;
    this.keyStar = keyStar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent gives the root no container layout params and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialerButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. The later addView requires parent to be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialer_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run buttonCall, buttonVideoCall, eraseButton, key_0, key_0_text, key_1 through
    // key_9, then key_sharp and key_star. For example, if key_5 is missing, everything up to key_4
    // has been found, id is left holding key_5, and key_6 through key_star are never searched. The
    // message names key_5.
    missingId: {
      id = R.id.buttonCall;
      FloatingActionButton buttonCall = rootView.findViewById(id);
      if (buttonCall == null) {
        break missingId;
      }

      id = R.id.buttonVideoCall;
      ImageButton buttonVideoCall = rootView.findViewById(id);
      if (buttonVideoCall == null) {
        break missingId;
      }

      id = R.id.eraseButton;
      ImageButton eraseButton = rootView.findViewById(id);
      if (eraseButton == null) {
        break missingId;
      }

      // The digit, sharp and star ids are read from another package's R class. buttonCall,
      // buttonVideoCall, eraseButton and key_0_text come from this package's R. Both sets must
      // match ids present in dialer_buttons for the lookups to succeed.
      id = com.vipnet.connect.R.id.key_0;
      TextView key0 = rootView.findViewById(id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key_0_text;
      TextView key0Text = rootView.findViewById(id);
      if (key0Text == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_1;
      TextView key1 = rootView.findViewById(id);
      if (key1 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_2;
      TextView key2 = rootView.findViewById(id);
      if (key2 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_3;
      TextView key3 = rootView.findViewById(id);
      if (key3 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_4;
      TextView key4 = rootView.findViewById(id);
      if (key4 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_5;
      TextView key5 = rootView.findViewById(id);
      if (key5 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_6;
      TextView key6 = rootView.findViewById(id);
      if (key6 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_7;
      TextView key7 = rootView.findViewById(id);
      if (key7 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_8;
      TextView key8 = rootView.findViewById(id);
      if (key8 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_9;
      TextView key9 = rootView.findViewById(id);
      if (key9 == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_sharp;
      TextView keySharp = rootView.findViewById(id);
      if (keySharp == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.key_star;
      TextView keyStar = rootView.findViewById(id);
      if (keyStar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException. The argument
      // order matches the constructor's parameters one for one.
      return new DialerButtonsBinding((ConstraintLayout) rootView, buttonCall, buttonVideoCall,
          eraseButton, key0, key0Text, key1, key2, key3, key4, key5, key6, key7, key8, key9,
          keySharp, keyStar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
