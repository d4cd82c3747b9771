/*
 * View binding for the activity_setup_passcode layout. It holds the root ConstraintLayout and nine
 * required children: text, button, passcode field, type spinner, progress views, toolbar and
 * fingerprint switch. Both inflate methods inflate the layout unattached and then call bind. bind
 * also works on a view inflated elsewhere and fails with a NullPointerException if any child id is
 * absent.
 */
package ru.meldator.vipnetcomm.lock_screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.lock_screen.R;
import ru.meldator.vipnetcomm.lock_screen.view.PasscodeEditText;

@SuppressWarnings("unused")
public final class ActivitySetupPasscodeBinding implements ViewBinding {
  /**
   * Returned by getRoot(). bind casts the given view to ConstraintLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final FloatingActionButton okButton;

  @NonNull
  public final PasscodeEditText passcode;

  /**
   * The AppCompat spinner type is required here. A plain Spinner under this id would fail the
   * typed assignment in bind with ClassCastException.
   */
  @NonNull
  public final AppCompatSpinner passcodeTypeSelector;

  /**
   * progress and progressBar are separate views under distinct ids, and both must exist in the
   * layout.
   */
  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A framework Switch, not a Material or AppCompat one. The view in the layout must be of a
   * compatible type.
   */
  @NonNull
  public final Switch useFingerprint;

  @NonNull
  public final TextView wrongPassword;

  private ActivitySetupPasscodeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView message,
      @NonNull FloatingActionButton okButton, @NonNull PasscodeEditText passcode,
      @NonNull AppCompatSpinner passcodeTypeSelector, @NonNull FrameLayout progress,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull Switch useFingerprint,
      @NonNull TextView wrongPassword) {
    this.rootView = rootView;
    this.message = message;
    this.okButton = okButton;
    this.passcode = passcode;
    this.passcodeTypeSelector = passcodeTypeSelector;
    this.progress = progress;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.useFingerprint = useFingerprint;
    this.wrongPassword = wrongPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupPasscodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupPasscodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. attachToParent only decides whether the view is
    // then added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_setup_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupPasscodeBinding bind(@NonNull View rootView) {
    // Looks up every required view; on the first missing one, breaks out with its id.
    int id;
    // The lookup order decides which id is reported when several are missing: with both toolbar
    // and use_fingerprint absent, the exception names toolbar.
    missingId: {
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

      // This id is camelCase, unlike use_fingerprint and wrong_password, so the names in the XML
      // must match exactly.
      id = R.id.passcodeTypeSelector;
      AppCompatSpinner passcodeTypeSelector = rootView.findViewById(id);
      if (passcodeTypeSelector == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.use_fingerprint;
      Switch useFingerprint = rootView.findViewById(id);
      if (useFingerprint == null) {
        break missingId;
      }

      id = R.id.wrong_password;
      TextView wrongPassword = rootView.findViewById(id);
      if (wrongPassword == null) {
        break missingId;
      }

      // All nine views were found. The root cast happens only now, so a missing child is reported
      // before any cast problem.
      return new ActivitySetupPasscodeBinding((ConstraintLayout) rootView, message, okButton,
          passcode, passcodeTypeSelector, progress, progressBar, toolbar, useFingerprint,
          wrongPassword);
    }
    // Turns the numeric id of the first missing view into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
