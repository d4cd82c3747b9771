/*
 * Gives typed references to the views of the fragment_main layout, so callers need no findViewById
 * calls of their own. Either inflate method builds the view tree and hands its root to bind. bind
 * looks up the bottom navigation bar, the errors coordinator, the player container and the view
 * pager. If one is missing it throws an exception naming the first id it cannot find; otherwise it
 * wraps all four in one immutable instance whose ConstraintLayout root getRoot returns.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.main.NonSwipeableViewPager;

public final class FragmentMainBinding implements ViewBinding {
    /**
     * The layout root, exposed only through getRoot; bind casts the passed view to
     * ConstraintLayout, so a layout with another root type fails with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final CoordinatorLayout errorsCoordinatorLayout;

    @NonNull
    public final FrameLayout playerContainer;

    @NonNull
    public final NonSwipeableViewPager viewPager;

    /**
     * Private, so instances come only from bind once every view has been found; values are stored
     * exactly as passed.
     */
    private FragmentMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull CoordinatorLayout errorsCoordinatorLayout,
            @NonNull FrameLayout playerContainer, @NonNull NonSwipeableViewPager viewPager) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.errorsCoordinatorLayout = errorsCoordinatorLayout;
        this.playerContainer = playerContainer;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build matching layout parameters;
        // attachToRoot is false, so bind always receives the layout root itself. With
        // attachToParent true the parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fragment_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMainBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break out of the labeled block it still holds the id
        // of the view that was not found.
        int id;
        missingId: {
            // These ids are read from com.vipnet.connect.R while the layout comes from
            // ru.meldator.vipnetcomm.R; each findViewById succeeds only if the id value matches
            // one in the inflated tree.
            id = com.vipnet.connect.R.id.bottomNavigation;
            BottomNavigationView bottomNavigation = rootView.findViewById(id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.errorsCoordinatorLayout;
            CoordinatorLayout errorsCoordinatorLayout = rootView.findViewById(id);
            if (errorsCoordinatorLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.player_container;
            FrameLayout playerContainer = rootView.findViewById(id);
            if (playerContainer == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.viewPager;
            NonSwipeableViewPager viewPager = rootView.findViewById(id);
            if (viewPager == null) {
                break missingId;
            }

            return new FragmentMainBinding((ConstraintLayout) rootView, bottomNavigation,
                    errorsCoordinatorLayout, playerContainer, viewPager);
        }
        // getResourceName turns the id into package:type/name for the message. For example, if
        // bottomNavigation is found but errorsCoordinatorLayout is not, only that id is reported,
        // even when later views are missing too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
