/*
 * Binds the fragment_sip_settings layout. A FrameLayout root holds an account switch, seven
 * TextInputLayout and TextInputEditText fields, two ConstraintLayout sections with their labels, a
 * Group, an expand image and a save view. inflate creates the view tree and passes it to bind.
 * bind looks up twenty-two views in a fixed order, stopping at the first miss with a
 * NullPointerException that names its resource; otherwise it stores them all in one immutable
 * instance. Ids are read from both com.vipnet.connect.R and ru.meldator.vipnetcomm.R.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.meldator.vipnetcomm.R;

public final class FragmentSipSettingsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Typed as android.widget.Switch, so the layout must declare a Switch or subclass under this
     * id; any other type makes the assignment in bind throw ClassCastException.
     */
    @NonNull
    public final Switch accountEnabledSwitch;

    /**
     * TextInputLayout is the Material container that displays a field's hint and error state; the
     * typed text itself is read from the TextInputEditText fields, such as authLoginText below.
     */
    @NonNull
    public final TextInputLayout authLoginLayout;

    @NonNull
    public final TextInputEditText authLoginText;

    @NonNull
    public final TextInputLayout callerIdLayout;

    @NonNull
    public final TextInputEditText callerIdText;

    /**
     * A ConstraintLayout Group: visibility set on it is applied to every view it references, so
     * those views can be shown or hidden with one call.
     */
    @NonNull
    public final Group expandableViews;

    @NonNull
    public final TextInputLayout loginLayout;

    @NonNull
    public final TextInputEditText loginText;

    @NonNull
    public final TextInputLayout passwordLayout;

    @NonNull
    public final TextInputEditText passwordText;

    @NonNull
    public final TextView primaryLabel;

    /**
     * primarySettings and secondarySettings share the ConstraintLayout type, so swapping them in
     * the constructor call would still compile but store each view under the other name.
     */
    @NonNull
    public final ConstraintLayout primarySettings;

    @NonNull
    public final TextInputLayout proxyLayout;

    @NonNull
    public final TextInputEditText proxyText;

    /**
     * Declared as TextView, so the layout may place any TextView subclass, such as a Button, under
     * this id.
     */
    @NonNull
    public final TextView saveButton;

    @NonNull
    public final ImageView secondaryExpandButton;

    @NonNull
    public final TextView secondaryLabel;

    @NonNull
    public final ConstraintLayout secondarySettings;

    @NonNull
    public final TextInputLayout serverLayout;

    @NonNull
    public final TextInputEditText serverText;

    @NonNull
    public final TextInputLayout stunLayout;

    @NonNull
    public final TextInputEditText stunText;

    /**
     * Parameters follow the alphabetical order of the field names, and many share a type: seven
     * TextInputLayout, seven TextInputEditText, two ConstraintLayout and three TextView. A call
     * that swaps two of the same type still compiles, so bind's argument list must keep this exact
     * order.
     */
    private FragmentSipSettingsBinding(@NonNull FrameLayout rootView,
            @NonNull Switch accountEnabledSwitch, @NonNull TextInputLayout authLoginLayout,
            @NonNull TextInputEditText authLoginText, @NonNull TextInputLayout callerIdLayout,
            @NonNull TextInputEditText callerIdText, @NonNull Group expandableViews,
            @NonNull TextInputLayout loginLayout, @NonNull TextInputEditText loginText,
            @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText passwordText,
            @NonNull TextView primaryLabel, @NonNull ConstraintLayout primarySettings,
            @NonNull TextInputLayout proxyLayout, @NonNull TextInputEditText proxyText,
            @NonNull TextView saveButton, @NonNull ImageView secondaryExpandButton,
            @NonNull TextView secondaryLabel, @NonNull ConstraintLayout secondarySettings,
            @NonNull TextInputLayout serverLayout, @NonNull TextInputEditText serverText,
            @NonNull TextInputLayout stunLayout, @NonNull TextInputEditText stunText) {
        this.rootView = rootView;
        this.accountEnabledSwitch = accountEnabledSwitch;
        this.authLoginLayout = authLoginLayout;
        this.authLoginText = authLoginText;
        this.callerIdLayout = callerIdLayout;
        this.callerIdText = callerIdText;
        this.expandableViews = expandableViews;
        this.loginLayout = loginLayout;
        this.loginText = loginText;
        this.passwordLayout = passwordLayout;
        this.passwordText = passwordText;
        this.primaryLabel = primaryLabel;
        this.primarySettings = primarySettings;
        this.proxyLayout = proxyLayout;
        this.proxyText = proxyText;
        this.saveButton = saveButton;
        this.secondaryExpandButton = secondaryExpandButton;
        this.secondaryLabel = secondaryLabel;
        this.secondarySettings = secondarySettings;
        this.serverLayout = serverLayout;
        this.serverText = serverText;
        this.stunLayout = stunLayout;
        this.stunText = stunText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSipSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSipSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind always gets the layout root; the parent only supplies
        // layout parameters, and attachToParent true requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_sip_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSipSettingsBinding bind(@NonNull View rootView) {
        // Set before every lookup, so after a break it still holds the id that failed; the
        // twenty-two lookups run in field order, and none after the first miss are attempted.
        int id;
        missingId: {
            // Each findViewById here searches rootView and all its descendants and returns the
            // first view carrying the id, or null when none does.
            id = com.vipnet.connect.R.id.accountEnabledSwitch;
            Switch accountEnabledSwitch = rootView.findViewById(id);
            if (accountEnabledSwitch == null) {
                break missingId;
            }

            // This id comes from ru.meldator.vipnetcomm.R while most others come from
            // com.vipnet.connect.R. The lookup succeeds only if the value matches the id set in
            // the inflated layout.
            id = R.id.authLoginLayout;
            TextInputLayout authLoginLayout = rootView.findViewById(id);
            if (authLoginLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.authLoginText;
            TextInputEditText authLoginText = rootView.findViewById(id);
            if (authLoginText == null) {
                break missingId;
            }

            // Taken from ru.meldator.vipnetcomm.R, like authLoginLayout; it must match the
            // layout's id value.
            id = R.id.callerIdLayout;
            TextInputLayout callerIdLayout = rootView.findViewById(id);
            if (callerIdLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.callerIdText;
            TextInputEditText callerIdText = rootView.findViewById(id);
            if (callerIdText == null) {
                break missingId;
            }

            // A Group is found like any other view, though it draws nothing itself and only
            // controls the views it references.
            id = com.vipnet.connect.R.id.expandableViews;
            Group expandableViews = rootView.findViewById(id);
            if (expandableViews == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.loginLayout;
            TextInputLayout loginLayout = rootView.findViewById(id);
            if (loginLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.loginText;
            TextInputEditText loginText = rootView.findViewById(id);
            if (loginText == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.passwordLayout;
            TextInputLayout passwordLayout = rootView.findViewById(id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.passwordText;
            TextInputEditText passwordText = rootView.findViewById(id);
            if (passwordText == null) {
                break missingId;
            }

            // Taken from ru.meldator.vipnetcomm.R; a mismatched value makes the lookup return null
            // and bind throw.
            id = R.id.primaryLabel;
            TextView primaryLabel = rootView.findViewById(id);
            if (primaryLabel == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.primarySettings;
            ConstraintLayout primarySettings = rootView.findViewById(id);
            if (primarySettings == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.proxyLayout;
            TextInputLayout proxyLayout = rootView.findViewById(id);
            if (proxyLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.proxyText;
            TextInputEditText proxyText = rootView.findViewById(id);
            if (proxyText == null) {
                break missingId;
            }

            // Looked up with the TextView type, so whatever subclass the layout declares is
            // accepted.
            id = com.vipnet.connect.R.id.saveButton;
            TextView saveButton = rootView.findViewById(id);
            if (saveButton == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.secondaryExpandButton;
            ImageView secondaryExpandButton = rootView.findViewById(id);
            if (secondaryExpandButton == null) {
                break missingId;
            }

            // Taken from ru.meldator.vipnetcomm.R; a mismatched value makes the lookup return null
            // and bind throw.
            id = R.id.secondaryLabel;
            TextView secondaryLabel = rootView.findViewById(id);
            if (secondaryLabel == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.secondarySettings;
            ConstraintLayout secondarySettings = rootView.findViewById(id);
            if (secondarySettings == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.serverLayout;
            TextInputLayout serverLayout = rootView.findViewById(id);
            if (serverLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.serverText;
            TextInputEditText serverText = rootView.findViewById(id);
            if (serverText == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.stunLayout;
            TextInputLayout stunLayout = rootView.findViewById(id);
            if (stunLayout == null) {
                break missingId;
            }

            id = com.vipnet.connect.R.id.stunText;
            TextInputEditText stunText = rootView.findViewById(id);
            if (stunText == null) {
                break missingId;
            }

            // Reached only when all twenty-two lookups found a view; the cast requires the root to
            // be a FrameLayout, otherwise ClassCastException is thrown instead of the missing-view
            // error.
            return new FragmentSipSettingsBinding((FrameLayout) rootView, accountEnabledSwitch,
                    authLoginLayout, authLoginText, callerIdLayout, callerIdText, expandableViews,
                    loginLayout, loginText, passwordLayout, passwordText, primaryLabel,
                    primarySettings, proxyLayout, proxyText, saveButton, secondaryExpandButton,
                    secondaryLabel, secondarySettings, serverLayout, serverText, stunLayout,
                    stunText);
        }
        // For example, if every view up to passwordText is found but primaryLabel is not, id still
        // holds R.id.primaryLabel, and its package:type/name form becomes the message; a later
        // missing view such as stunText is not reported in the same call.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
