/*
 * Binds the expanded floating action button layout: a FrameLayout root holding three
 * FloatingActionButtons, two LinearLayout rows and the ConstraintLayout that contains them. Both
 * inflate overloads funnel into bind. bind looks up the six children in a fixed order and throws
 * on the first missing one, naming its id. Otherwise it builds a binding whose fields are all
 * non-null and taken from one tree. Ids are read from two different R classes, and each must match
 * the id in the layout.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.meldator.vipnetcomm.R;

public final class FragmentExpandedFabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * closeFab, createGroupFab and createP2PFab are the buttons. The two LinearLayout fields are the
   * rows that hold them, and fabsLayout is their container, all found by id under the root.
   */
  @NonNull
  public final FloatingActionButton closeFab;

  @NonNull
  public final FloatingActionButton createGroupFab;

  @NonNull
  public final LinearLayout createGroupLayout;

  @NonNull
  public final FloatingActionButton createP2PFab;

  @NonNull
  public final LinearLayout createP2PLayout;

  @NonNull
  public final ConstraintLayout fabsLayout;

  /**
   * Private; instances exist only through bind, after every lookup has passed.
   */
  private FragmentExpandedFabBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton closeFab, @NonNull FloatingActionButton createGroupFab,
      @NonNull LinearLayout createGroupLayout, @NonNull FloatingActionButton createP2PFab,
      @NonNull LinearLayout createP2PLayout, @NonNull ConstraintLayout fabsLayout) {
    this.rootView = rootView;
    this.closeFab = closeFab;
    this.createGroupFab = createGroupFab;
    this.createGroupLayout = createGroupLayout;
    this.createP2PFab = createP2PFab;
    this.createP2PLayout = createP2PLayout;
    this.fabsLayout = fabsLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExpandedFabBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no LayoutParams and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpandedFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for LayoutParams only; the manual addView below needs it non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_expanded_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpandedFabBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // This constant and createGroupLayout, createP2PLayout and fabsLayout come from
      // com.vipnet.connect.R, while the two create buttons use the app's R. Each lookup succeeds
      // only if its constant matches the layout's id.
      id = com.vipnet.connect.R.id.closeFab;
      FloatingActionButton closeFab = rootView.findViewById(id);
      if (closeFab == null) {
        break missingId;
      }

      // Order is closeFab, createGroupFab, createGroupLayout, createP2PFab, createP2PLayout,
      // fabsLayout. For example, if both fabs after closeFab are missing, only createGroupFab is
      // reported.
      id = R.id.createGroupFab;
      FloatingActionButton createGroupFab = rootView.findViewById(id);
      if (createGroupFab == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.createGroupLayout;
      LinearLayout createGroupLayout = rootView.findViewById(id);
      if (createGroupLayout == null) {
        break missingId;
      }

      id = R.id.createP2PFab;
      FloatingActionButton createP2PFab = rootView.findViewById(id);
      if (createP2PFab == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.createP2PLayout;
      LinearLayout createP2PLayout = rootView.findViewById(id);
      if (createP2PLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.fabsLayout;
      ConstraintLayout fabsLayout = rootView.findViewById(id);
      if (fabsLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentExpandedFabBinding((FrameLayout) rootView, closeFab, createGroupFab,
          createGroupLayout, createP2PFab, createP2PLayout, fabsLayout);
    }
    // The name comes from whichever R constant was last assigned to id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
