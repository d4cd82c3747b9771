/*
 * Screen for viewing and editing one's own profile: avatar, name, display name and status text.
 * Injected managers feed a PersonalProfilePresenter that fills or clears the views through
 * PersonalProfileView callbacks. The screen starts cleared and is filled once the presenter's
 * lookup succeeds, and status edits stream to the presenter only between onResume and onPause. On
 * tablets it runs as a floating window with a plain toolbar; elsewhere the full avatar opens with
 * a shared-element transition.
 */
package ru.meldator.vipnetcomm.profiles.personal;

import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.vipnet.connect.R;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ru.meldator.vipnetcomm.application.ApplicationFiles;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.full_avatar.FullAvatarActivity;
import ru.meldator.vipnetcomm.profiles.ProfileComponent;
import ru.meldator.vipnetcomm.profiles.personal.set_avatar.SelectAvatarDialog;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.ui_common.configurations.ConfigurationsHelperKt;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;
import ru.meldator.vipnetcomm.util.KeyboardHelper;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

public class PersonalProfileActivity extends BaseActivity
        implements PersonalProfileView, SelectAvatarDialog.Listener {

    @Inject
    RxContactManager rxContactManager;
    @Inject
    ApplicationFiles applicationFiles;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(ru.meldator.vipnetcomm.R.id.toolbar_shadow)
    View toolbarShadow;
    @BindView(R.id.avatar)
    Avatar avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(ru.meldator.vipnetcomm.R.id.display_name)
    TextView displayName;
    @BindView(ru.meldator.vipnetcomm.R.id.status_message)
    EditText statusMessage;
    @BindView(ru.meldator.vipnetcomm.R.id.new_avatar)
    TextView newAvatarBtn;
    @BindView(ru.meldator.vipnetcomm.R.id.delete_avatar)
    TextView deleteAvatarBtn;
    private PersonalProfilePresenter presenter;
    /**
     * Set once in onCreate from the tablet check. It picks floating window sizing, the plain
     * toolbar colors and whether the full avatar opens with a shared-element transition.
     */
    private boolean isFloating;
    /**
     * Read by the presenter through isResumedState after its asynchronous contact lookup, to
     * decide whether to start following contact changes.
     */
    private boolean isResumed;
    private Disposable statusMessageSubscription;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFloating = ConfigurationsHelperKt.isTabletDevice(this);
        setContentView(ru.meldator.vipnetcomm.R.layout.activity_personal_profile);
        ButterKnife.bind(this);

        // When the exit transition asks for the avatar element but the framework has not mapped
        // it, the avatar view is added so the transition named avatar still has its view.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                if (names.contains("avatar") && !sharedElements.containsKey("avatar")) {
                    sharedElements.put("avatar", avatar);
                }
            }
        });

        ((ProfileComponent.Holder) getApplicationContext())
                .getProfileComponent()
                .inject(this);

        // Created only after the injection above has filled rxContactManager and applicationFiles.
        // That cast needs the application context to implement ProfileComponent.Holder.
        presenter = new PersonalProfilePresenter(rxContactManager, applicationFiles);
        presenter.setView(this);

        toolbar.setTitle(ru.meldator.vipnetcomm.R.string.personal_data_title_bar);
        initToolbar(toolbar);

        if (isFloating) {
            toolbar.setTitleTextColor(getColor(ru.meldator.vipnetcomm.R.color.c_text_1));
            toolbar.setBackgroundColor(getColor(ru.meldator.vipnetcomm.R.color.c_background));
            // Relies on initToolbar having set a navigation icon. mutate gives this icon its own
            // state so the tint does not reach other users of the same drawable.
            toolbar.getNavigationIcon().mutate().setTint(getColor(ru.meldator.vipnetcomm.R.color.c_icon_on_background));
            toolbarShadow.setVisibility(View.GONE);
        }

        // setFilters replaces the view's whole filter array with this one filter.
        statusMessage.setFilters(new InputFilter[]{new PrintedSymbolInputFilter()});
        // The screen starts empty, with the status field disabled, until the presenter delivers
        // the contact.
        setNoContact();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isFloating) {
            ConfigurationsHelperKt.setupFloatingSize(getWindow());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before presenter.onResume so isResumedState already reports true when the lookup
        // completes.
        isResumed = true;
        presenter.onResume();

        // RxBinding emits the current text on subscription, so the presenter records the shown
        // status at once; its save step skips that text when it equals the stored status.
        statusMessageSubscription = RxTextView.textChanges(statusMessage)
                .map(CharSequence::toString)
                .subscribe(presenter::onStatusMessageChanged);

        statusMessage.clearFocus();
        KeyboardHelper.addKeyboardVisibilityListener(this, isVisible -> {
            if (!isVisible) {
                statusMessage.clearFocus();
            }
        });
    }

    @Override
    protected void onPause() {
        // The flag is cleared and the presenter paused, which saves the last status text, before
        // the text stream is disposed; a new stream is made on the next resume.
        isResumed = false;
        presenter.onPause();
        statusMessageSubscription.dispose();

        KeyboardHelper.hideSoftKeyboard(this, statusMessage);
        super.onPause();
    }

    @Override
    public void setContact(ContactInfo contact) {
        avatar.loadForInitials(contact.getAvatarPreview(), contact.getDisplayName(), contact.getId());

        String avatarPath = contact.getAvatar();
        // Only with a full-size avatar file is the image preloaded with Glide and the avatar made
        // to open FullAvatarActivity; otherwise its click listener is removed.
        if (!TextUtils.isEmpty(avatarPath)) {
            Glide.with(this)
                    .load(new File(avatarPath))
                    .preload();
            avatar.setOnClickListener(v -> {
                Intent intent = FullAvatarActivity.constructForMe(this, avatarPath);
                if (isFloating) {
                    startActivity(intent);
                } else {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(PersonalProfileActivity.this, avatar, "avatar").toBundle());
                }
            });
        } else {
            avatar.setOnClickListener(null);
        }

        name.setText(contact.getName());
        displayName.setText(contact.getDisplayName());
        statusMessage.setEnabled(true);
        String statusText = contact.getProperty(PropertyType.STATUS_TEXT);
        // Compared first so that a contact update carrying the text already shown does not reset
        // the field and its cursor while the user types. A null status is shown as empty.
        if (!statusMessage.getText().toString().equals(statusText)) {
            statusMessage.setText(statusText == null ? "" : statusText);
        }
        newAvatarBtn.setVisibility(View.VISIBLE);
        // Delete is offered only when an avatar path is present, matching the click-to-open rule
        // above.
        deleteAvatarBtn.setVisibility(TextUtils.isEmpty(contact.getAvatar()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void reloadAvatar(ContactInfo contact) {
        // Refreshes only the avatar image; the text fields and the avatar's click listener stay as
        // they were.
        avatar.loadForInitials(contact.getAvatarPreview(), contact.getDisplayName(), contact.getId());
    }

    @Override
    public void setNoContact() {
        avatar.setClickable(false);
        avatar.setImageResource(ru.meldator.vipnetcomm.R.drawable.empty_avatar_whitebg);
        name.setText("");
        displayName.setText("");
        statusMessage.setEnabled(false);
        statusMessage.setText("");
        newAvatarBtn.setVisibility(View.GONE);
        deleteAvatarBtn.setVisibility(View.GONE);
    }

    @Override
    public boolean isResumedState() {
        return isResumed;
    }

    @Override
    public void setAvatarProgress(boolean started) {
    }

    @Override
    public void showLoadAvatarError() {
        Toast.makeText(this, ru.meldator.vipnetcomm.R.string.filetransfer_download_error_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAvatarSelected(Uri uri) {
        presenter.setAvatar(this, uri);
    }

    @OnClick(ru.meldator.vipnetcomm.R.id.new_avatar)
    void onNewAvatarClick() {
        // The picked image comes back through onAvatarSelected, since this activity implements
        // SelectAvatarDialog.Listener.
        new SelectAvatarDialog().show(getSupportFragmentManager(), null);
    }

    @OnClick(ru.meldator.vipnetcomm.R.id.delete_avatar)
    void onDeleteAvatarClick() {
        presenter.onDeleteAvatarClick();
    }

    /**
     * Holds an explicit intent for this activity. start launches it from the context given to
     * intent, while get hands it out for the caller to start or extend.
     */
    public static class IntentBuilder {
        private Intent intent;
        private Context context;

        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, PersonalProfileActivity.class);
        }


        public void start() {
            context.startActivity(intent);
        }

        public Intent get() {
            return intent;
        }
    }
}
