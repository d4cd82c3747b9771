/*
 * Binds the DTMF keypad layout, which, unlike the other bindings, needs a parent at inflation and
 * uses that parent as its root. The single inflate method inflates the layout attached to the
 * parent and then runs bind on the parent, so getRoot returns the parent itself. bind resolves the
 * accumulator text view and the twelve key views, digits 0 to 9 followed by sharp and star, and
 * throws on the first absent one.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;

public final class CallDtmfLayoutBinding implements ViewBinding {
  /**
   * Typed as plain View because it holds whatever view bind received, which after inflate is the
   * parent ViewGroup.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView dtmfAccumulator;

  @NonNull
  public final TextView key0;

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

  private CallDtmfLayoutBinding(@NonNull View rootView, @NonNull TextView dtmfAccumulator,
      @NonNull TextView key0, @NonNull TextView key1, @NonNull TextView key2,
      @NonNull TextView key3, @NonNull TextView key4, @NonNull TextView key5,
      @NonNull TextView key6, @NonNull TextView key7, @NonNull TextView key8,
      @NonNull TextView key9, @NonNull TextView keySharp, @NonNull TextView keyStar) {
    this.rootView = rootView;
    this.dtmfAccumulator = dtmfAccumulator;
    this.key0 = key0;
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
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no parent-less overload because the layout must be attached on inflation, so a null
   * parent is rejected up front with a NullPointerException whose message is just the word parent.
   */
  @NonNull
  public static CallDtmfLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent. Its return value is ignored
    // because bind searches from parent instead.
    inflater.inflate(R.layout.call_dtmf_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static CallDtmfLayoutBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after any break it still holds the id that
    // failed, for example R.id.key_5 when keys 0 to 4 were found but key 5 was not.
    int id;
    missingId: {
      id = R.id.dtmfAccumulator;
      TextView dtmfAccumulator = rootView.findViewById(id);
      if (dtmfAccumulator == null) {
        break missingId;
      }

      id = R.id.key_0;
      TextView key0 = rootView.findViewById(id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key_1;
      TextView key1 = rootView.findViewById(id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key_2;
      TextView key2 = rootView.findViewById(id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key_3;
      TextView key3 = rootView.findViewById(id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.key_4;
      TextView key4 = rootView.findViewById(id);
      if (key4 == null) {
        break missingId;
      }

      id = R.id.key_5;
      TextView key5 = rootView.findViewById(id);
      if (key5 == null) {
        break missingId;
      }

      id = R.id.key_6;
      TextView key6 = rootView.findViewById(id);
      if (key6 == null) {
        break missingId;
      }

      id = R.id.key_7;
      TextView key7 = rootView.findViewById(id);
      if (key7 == null) {
        break missingId;
      }

      id = R.id.key_8;
      TextView key8 = rootView.findViewById(id);
      if (key8 == null) {
        break missingId;
      }

      id = R.id.key_9;
      TextView key9 = rootView.findViewById(id);
      if (key9 == null) {
        break missingId;
      }

      id = R.id.key_sharp;
      TextView keySharp = rootView.findViewById(id);
      if (keySharp == null) {
        break missingId;
      }

      id = R.id.key_star;
      TextView keyStar = rootView.findViewById(id);
      if (keyStar == null) {
        break missingId;
      }

      // No cast is needed here because the root is kept as a View.
      return new CallDtmfLayoutBinding(rootView, dtmfAccumulator, key0, key1, key2, key3, key4, key5,
          key6, key7, key8, key9, keySharp, keyStar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
