/*
 * View binding for the passcode_type_spinner_item layout. Its root is a single TextView and there
 * are no child views to look up. Both inflate methods delegate to bind, which null-checks and
 * casts the root.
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
public final class PasscodeTypeSpinnerItemBinding implements ViewBinding {
  /**
   * The root itself. getRoot() returns it typed as TextView so callers can set its text directly.
   */
  @NonNull
  private final TextView rootView;

  private PasscodeTypeSpinnerItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeTypeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeTypeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. It is added to parent only when attachToParent is true, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.passcode_type_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeTypeSpinnerItemBinding bind(@NonNull View rootView) {
    // Annotations do not stop a null at run time. This check gives a NullPointerException naming
    // rootView instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the inflated root is not a TextView.
    return new PasscodeTypeSpinnerItemBinding((TextView) rootView);
  }
}
