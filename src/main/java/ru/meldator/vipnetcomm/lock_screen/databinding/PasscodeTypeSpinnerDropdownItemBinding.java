/*
 * View binding for the passcode_type_spinner_dropdown_item layout, whose root is itself a TextView
 * with no child lookups. Both inflate methods end in bind, which only checks the root for null and
 * casts it.
 */
package ru.meldator.vipnetcomm.lock_screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.lock_screen.R;

@SuppressWarnings("unused")
public final class PasscodeTypeSpinnerDropdownItemBinding implements ViewBinding {
  /**
   * The only view held. It is the inflated root, so getRoot() returns the TextView itself.
   */
  @NonNull
  private final TextView rootView;

  private PasscodeTypeSpinnerDropdownItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeTypeSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeTypeSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. When attachToParent is true, the view is then added to parent, which
    // must be non-null.
    View root = inflater.inflate(R.layout.passcode_type_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeTypeSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so a null passed from Java is rejected here with a
    // message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A layout whose root is not a TextView throws ClassCastException here.
    return new PasscodeTypeSpinnerDropdownItemBinding((TextView) rootView);
  }
}
