/*
 * Binds the chat media screen, a FrameLayout root holding a player container, a tab layout, a
 * toolbar and a view pager. inflate loads the layout and hands the root to bind. bind finds the
 * four views in order, using ids from com.vipnet.connect.R, and either returns a binding whose
 * fields never change or throws for the first missing view.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.main.NonSwipeableViewPager;

public final class ActivityChatMediaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final NonSwipeableViewPager viewPager;

  /**
   * Private, so the four fields are set only after bind has found each view.
   */
  private ActivityChatMediaBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout playerContainer, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
      @NonNull NonSwipeableViewPager viewPager) {
    this.rootView = rootView;
    this.playerContainer = playerContainer;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller must place getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it; passing the
    // parent during inflation lets its layout params apply to the root.
    View root = inflater.inflate(R.layout.activity_chat_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatMediaBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // All four ids here come from com.vipnet.connect.R; the module's R is used only for the
      // layout resource.
      id = com.vipnet.connect.R.id.player_container;
      FrameLayout playerContainer = rootView.findViewById(id);
      if (playerContainer == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.viewPager;
      // A view with the viewPager id that is not a NonSwipeableViewPager fails at this assignment
      // with ClassCastException.
      NonSwipeableViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every lookup has succeeded.
      return new ActivityChatMediaBinding((FrameLayout) rootView, playerContainer, tabLayout,
          toolbar, viewPager);
    }
    // The id from the failed check becomes the resource name in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
