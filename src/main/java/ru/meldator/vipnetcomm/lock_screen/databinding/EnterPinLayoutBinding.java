/*
 * View binding for the enter_pin_layout PIN pad. It holds the root ConstraintLayout, ten digit
 * TextViews, an erase ImageView and a fingerprint ImageView. ActivityLockScreenBinding.bind builds
 * one from its included digits view, and the inflate methods build one standalone. bind looks up
 * each of the twelve children by id, in the order 0 to 9, then erase, then fingerprint. It throws
 * a NullPointerException naming the first id it cannot find.
 */
package ru.meldator.vipnetcomm.lock_screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.lock_screen.R;

@SuppressWarnings("unused")
public final class EnterPinLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot(). bind casts the given view to ConstraintLayout, so any other root type
   * throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btn0 to btn9 each map to the matching btn_N id. They are typed TextView, so any view type
   * assignable to TextView can sit there.
   */
  @NonNull
  public final TextView btn0;

  @NonNull
  public final TextView btn1;

  @NonNull
  public final TextView btn2;

  @NonNull
  public final TextView btn3;

  @NonNull
  public final TextView btn4;

  @NonNull
  public final TextView btn5;

  @NonNull
  public final TextView btn6;

  @NonNull
  public final TextView btn7;

  @NonNull
  public final TextView btn8;

  @NonNull
  public final TextView btn9;

  /**
   * Typed ImageView, so the erase control must be an image view in the layout, not text.
   */
  @NonNull
  public final ImageView btnErase;

  /**
   * Required even where fingerprint unlock is not offered. Hiding it is left to the caller;
   * removing it from the layout breaks bind.
   */
  @NonNull
  public final ImageView fingerprint;

  private EnterPinLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btn0,
      @NonNull TextView btn1, @NonNull TextView btn2, @NonNull TextView btn3,
      @NonNull TextView btn4, @NonNull TextView btn5, @NonNull TextView btn6,
      @NonNull TextView btn7, @NonNull TextView btn8, @NonNull TextView btn9,
      @NonNull ImageView btnErase, @NonNull ImageView fingerprint) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnErase = btnErase;
    this.fingerprint = fingerprint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPinLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterPinLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view manually when attachToParent is true. Passing true
    // with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.enter_pin_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPinLayoutBinding bind(@NonNull View rootView) {
    // Looks up every required view; on the first missing one, breaks out with its id.
    int id;
    // Checks run btn_0 to btn_9, then btn_erase, then fingerprint, so with btn_3 and fingerprint
    // both absent the error names btn_3.
    missingId: {
      id = R.id.btn_0;
      TextView btn0 = rootView.findViewById(id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn_1;
      TextView btn1 = rootView.findViewById(id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn_2;
      TextView btn2 = rootView.findViewById(id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn_3;
      TextView btn3 = rootView.findViewById(id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn_4;
      TextView btn4 = rootView.findViewById(id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn_5;
      TextView btn5 = rootView.findViewById(id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn_6;
      TextView btn6 = rootView.findViewById(id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn_7;
      TextView btn7 = rootView.findViewById(id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn_8;
      TextView btn8 = rootView.findViewById(id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn_9;
      TextView btn9 = rootView.findViewById(id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btn_erase;
      ImageView btnErase = rootView.findViewById(id);
      if (btnErase == null) {
        break missingId;
      }

      id = R.id.fingerprint;
      ImageView fingerprint = rootView.findViewById(id);
      if (fingerprint == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The root is cast here.
      return new EnterPinLayoutBinding((ConstraintLayout) rootView, btn0, btn1, btn2, btn3, btn4,
          btn5, btn6, btn7, btn8, btn9, btnErase, fingerprint);
    }
    // The first missing id's full resource name goes into the exception message. When called from
    // ActivityLockScreenBinding, this exception passes straight through its bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
