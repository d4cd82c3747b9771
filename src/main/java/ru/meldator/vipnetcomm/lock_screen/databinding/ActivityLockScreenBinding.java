/*
 * View binding for the activity_lock_screen layout. It holds typed references to the root
 * ConstraintLayout and seven required children, and the digits child is itself wrapped in an
 * EnterPinLayoutBinding. Both inflate methods end in bind, which also accepts an already inflated
 * view. bind resolves each view once, so later access is a plain field read. A layout that lacks
 * any listed id fails at bind time with a NullPointerException that names that id.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.lock_screen.R;
import ru.meldator.vipnetcomm.lock_screen.view.PasscodeEditText;

@SuppressWarnings("unused")
public final class ActivityLockScreenBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot(). bind casts the given view to ConstraintLayout, so a
   * root of any other type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attemptsLabel;

  /**
   * A nested binding over the included PIN pad, giving access to its buttons and fingerprint icon.
   */
  @NonNull
  public final EnterPinLayoutBinding digits;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final FloatingActionButton okButton;

  @NonNull
  public final PasscodeEditText passcode;

  @NonNull
  public final TextView wrangPassword;

  private ActivityLockScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attemptsLabel, @NonNull EnterPinLayoutBinding digits,
      @NonNull ImageView icon, @NonNull TextView message, @NonNull FloatingActionButton okButton,
      @NonNull PasscodeEditText passcode, @NonNull TextView wrangPassword) {
    this.rootView = rootView;
    this.attemptsLabel = attemptsLabel;
    this.digits = digits;
    this.icon = icon;
    this.message = message;
    this.okButton = okButton;
    this.passcode = passcode;
    this.wrangPassword = wrangPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLockScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then adds the view by hand when asked. With attachToParent
    // true, parent must not be null, or the addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_lock_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockScreenBinding bind(@NonNull View rootView) {
    // Looks up every required view; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      id = R.id.attempts_label;
      TextView attemptsLabel = rootView.findViewById(id);
      if (attemptsLabel == null) {
        break missingId;
      }

      id = R.id.digits;
      View digits = rootView.findViewById(id);
      if (digits == null) {
        break missingId;
      }
      // The nested bind runs its own lookups, so a missing digit button throws from there, naming
      // that button's id.
      EnterPinLayoutBinding binding_digits = EnterPinLayoutBinding.bind(digits);

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ok_button;
      FloatingActionButton okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.passcode;
      PasscodeEditText passcode = rootView.findViewById(id);
      if (passcode == null) {
        break missingId;
      }

      id = R.id.wrang_password;
      TextView wrangPassword = rootView.findViewById(id);
      if (wrangPassword == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed.
      return new ActivityLockScreenBinding((ConstraintLayout) rootView, attemptsLabel,
          binding_digits, icon, message, okButton, passcode, wrangPassword);
    }
    // getResourceName gives the full resource name of the id, in the form package:id/entry, for
    // example ending in id/ok_button. That name is placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
