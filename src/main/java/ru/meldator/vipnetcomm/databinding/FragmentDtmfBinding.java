/*
 * Binds the DTMF layout, whose root is itself a DtmfDialerView with no required children. bind
 * does no id lookup; it casts the root and stores it in both rootView and dtmfDialer, so the two
 * fields refer to the same object.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.call.dtmf.DtmfDialerView;

public final class FragmentDtmfBinding implements ViewBinding {
  /**
   * Same object as dtmfDialer; getRoot returns it as a DtmfDialerView.
   */
  @NonNull
  private final DtmfDialerView rootView;

  @NonNull
  public final DtmfDialerView dtmfDialer;

  private FragmentDtmfBinding(@NonNull DtmfDialerView rootView,
      @NonNull DtmfDialerView dtmfDialer) {
    this.rootView = rootView;
    this.dtmfDialer = dtmfDialer;
  }

  @Override
  @NonNull
  public DtmfDialerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDtmfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDtmfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies LayoutParams only; attaching with a null parent throws from addView.
    View root = inflater.inflate(R.layout.fragment_dtmf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDtmfBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly, since no findViewById call would surface it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the inflated or supplied root is not a DtmfDialerView.
    DtmfDialerView dtmfDialer = (DtmfDialerView) rootView;

    return new FragmentDtmfBinding((DtmfDialerView) rootView, dtmfDialer);
  }
}
