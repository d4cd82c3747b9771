/*
 * Shows one contact's profile, taking the contact id and a from-chat flag from the launching
 * intent. A UserProfilePresenter receives the user's actions and pushes contact data back through
 * the UserProfileView methods. onCreate binds views, injects the three managers and builds the
 * presenter. onResume and onPause bracket the presenter's active period and a debounced
 * subscription that forwards display-name edits. Contact updates fill the screen either as a
 * regular contact with working actions or as an external contact whose actions are disabled and
 * dimmed. Call buttons start the call directly or, after a permission request, from
 * onRequestPermissionsResult.
 */
package ru.meldator.vipnetcomm.profiles.user;

import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.IntStream;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.call.CallPermissionsKt;
import ru.meldator.vipnetcomm.chats.chat_common.P2PChatCreator;
import ru.meldator.vipnetcomm.chats.media.ChatMediaActivity;
import ru.meldator.vipnetcomm.client_integration.DstInfo;
import ru.meldator.vipnetcomm.full_avatar.FullAvatarActivity;
import ru.meldator.vipnetcomm.profiles.ProfileComponent;
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager;
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager;
import ru.meldator.vipnetcomm.rxwrapper.RxEventManager;
import ru.meldator.vipnetcomm.ui_common.configurations.ConfigurationsHelperKt;
import ru.meldator.vipnetcomm.ui_common.view.Avatar;
import ru.meldator.vipnetcomm.util.KeyboardHelper;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo;
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatus;
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType;

public class UserProfileActivity extends BaseActivity implements UserProfileView {

    private static final Logger L = LoggerFactory.getLogger(UserProfileActivity.class.getSimpleName());
    /**
     * Request codes are matched again in onRequestPermissionsResult to decide which call to start
     * once permissions are granted.
     */
    private static final int REQUEST_CODE_MIC_PERMISSION = 1867;
    private static final int REQUEST_CODE_CAM_AND_MIC_PERMISSION = 1868;

    @BindView(R.id.actions_container)
    View actionsContaciner;
    @BindView(R.id.external_alert)
    View externalAlert;
    @BindView(R.id.btn_media)
    View btnMedia;
    @BindView(R.id.btn_notification)
    SwitchCompat btnNotification;
    @BindView(R.id.action_message)
    View messageButton;
    @BindView(R.id.action_voice_call)
    View callButton;
    @BindView(R.id.action_video_call)
    View videoCallButton;
    @BindView(R.id.add_favorite)
    AppCompatCheckedTextView favoriteButton;
    @BindView(com.vipnet.connect.R.id.avatar)
    Avatar avatar;
    @BindView(com.vipnet.connect.R.id.name)
    TextView name;
    @BindView(R.id.display_name)
    EditText displayName;
    @BindView(R.id.status_message)
    TextView statusMessage;
    @BindView(R.id.status_indicator)
    View statusIndicator;
    @BindView(R.id.software_version_line)
    LinearLayout softwareVersionLine;
    @BindView(R.id.software_version)
    TextView softwareVersion;
    @BindView(R.id.media_count)
    TextView mediaCount;
    @BindView(com.vipnet.connect.R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_shadow)
    View toolbarShadow;

    @BindString(R.string.error_max_favorites_count)
    String maxFavoritesCountErrorFormat;

    @Inject
    RxContactManager rxContactManager;
    @Inject
    RxChatManager rxChatManager;
    @Inject
    RxEventManager rxEventManager;

    /**
     * True only when onCreate ran without saved state. setContact uses it so an empty display-name
     * field is filled on first launch but a field the user cleared survives recreation.
     */
    private boolean isFirstActivityCreation;
    private boolean isFloating;
    private UserProfilePresenter presenter;
    private long id;
    /**
     * Set in onResume and cleared in onPause; it is what isResumedState reports to the presenter.
     */
    private boolean isResumed;
    private boolean fromChat;
    /**
     * Created anew in each onResume and disposed in each onPause, so at most one subscription
     * feeds the presenter at a time.
     */
    private Disposable displayNameSubscription;

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Reacts only to user toggles, because setNotificationEnabled detaches it during programmatic
     * updates. It relabels the switch and saves the new value through the presenter.
     */
    private CompoundButton.OnCheckedChangeListener notificationEnabledChanger = (buttonView, isChecked) -> {
        btnNotification.setText(isChecked
                ? R.string.label_notification_on
                : R.string.label_notification_off
        );
        presenter.saveNotificationEnabled(isChecked);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.debug("onCreate()");
        // Tablets get the floating-window variant, which changes toolbar styling here and window
        // size in onAttachedToWindow.
        isFloating = ConfigurationsHelperKt.isTabletDevice(this);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);
        // If a returning transition asks for "avatar" and nothing is mapped, the avatar view is
        // supplied so the full-avatar screen's exit animation has a target.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);

                if (names.contains("avatar") && !sharedElements.containsKey("avatar")) {
                    sharedElements.put("avatar", avatar);
                }
            }
        });
        ((ProfileComponent.Holder) getApplicationContext()).getProfileComponent().inject(this);
        statusMessage.setSelected(true);
        // A missing "id" extra yields 0, and that 0 is what the presenter is built with.
        id = getIntent().getLongExtra("id", 0);
        fromChat = getIntent().getBooleanExtra("fromChat", false);

        initToolbar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(R.string.menu_personal_data);

        // The floating window uses background-coloured toolbar colours and drops the toolbar
        // shadow.
        if (isFloating) {
            toolbar.setTitleTextColor(getColor(R.color.c_text_1));
            toolbar.setBackgroundColor(getColor(R.color.c_background));
            toolbar.getNavigationIcon().mutate().setTint(getColor(R.color.c_icon_on_background));
            toolbarShadow.setVisibility(View.GONE);
        }

        displayName.setOnEditorActionListener(new HideKeyBoardListener());

        presenter = new UserProfilePresenter(id, rxContactManager, rxChatManager, rxEventManager, DstInfo.Companion.getInstance(this));
        presenter.setView(this);
        // Clearing focus when the keyboard hides removes the cursor from the display-name field
        // without the user pressing Done.
        KeyboardHelper.addKeyboardVisibilityListener(this, keyboardVisible -> {
            if (!keyboardVisible) {
                displayName.clearFocus();
            }
        });

        isFirstActivityCreation = savedInstanceState == null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window size is applied here because it needs a window that is already attached.
        if (isFloating) {
            ConfigurationsHelperKt.setupFloatingSize(getWindow());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        presenter.onResume();

        // The 700 ms debounce collapses rapid typing into one call. For example, typing "Ann"
        // quickly sends a single "Ann" to onDisplayNameChanged 700 ms after the last keystroke.
        displayNameSubscription = RxTextView.textChanges(displayName)
                .debounce(700, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .subscribe(presenter::onDisplayNameChanged);
    }

    @Override
    protected void onPause() {
        // isResumed is cleared before pausing the presenter. Disposing the subscription drops any
        // edit still waiting in the debounce window.
        isResumed = false;
        displayNameSubscription.dispose();
        presenter.onPause();
        KeyboardHelper.hideSoftKeyboard(this, displayName);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Only when the screen is closing for good and the field is blank or whitespace-only does
        // the presenter reset the display name. Merely stopping, as on rotation, leaves it
        // untouched.
        if (isFinishing() && displayName.getText().toString().trim().equals("")) {
            presenter.onResetDisplayName();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, so it does not count as
        // granted.
        boolean isPermissionGranted = grantResults.length > 0
                && IntStream.of(grantResults).allMatch(value -> value == PackageManager.PERMISSION_GRANTED);
        // A call starts only when the request code matches and every permission was granted. Any
        // denial or unknown code does nothing.
        if (requestCode == REQUEST_CODE_CAM_AND_MIC_PERMISSION && isPermissionGranted) {
            presenter.onVideoCall(this);
        } else if (requestCode == REQUEST_CODE_MIC_PERMISSION && isPermissionGranted) {
            presenter.onVoiceCall(this);
        }
    }

    /**
     * Re-enables and restores everything setExternalContact disables or dims, so a contact that
     * stops being external is shown with working actions again.
     */
    @Override
    public void setContact(final ContactInfo contactInfo) {
        btnNotification.setVisibility(View.VISIBLE);
        avatar.loadForInitials(contactInfo.getAvatarPreview(), contactInfo.getDisplayName(), contactInfo.getId());
        final String avatarPath = contactInfo.getAvatar();

        // With a full avatar path, the image is preloaded through Glide and tapping the avatar
        // opens FullAvatarActivity. On phones it opens with an "avatar" shared-element transition;
        // in the floating window it opens without one.
        if (!TextUtils.isEmpty(avatarPath)) {
            Glide.with(UserProfileActivity.this).load(new File(avatarPath)).preload();
            avatar.setOnClickListener(view -> {
                Intent intent = FullAvatarActivity.constructForContact(this, contactInfo.getDisplayName(), avatarPath);
                if (isFloating) {
                    startActivity(intent);
                } else {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, avatar, "avatar").toBundle());
                }
            });
        } else {
            // With no full avatar, the listener from an earlier update is removed so a tap opens
            // nothing.
            avatar.setOnClickListener(null);
        }

        name.setText(contactInfo.getName());
        String displayNameInfo = contactInfo.getDisplayName();

        String userInputedDisplayName = displayName.getText().toString().trim();
        // The field is overwritten only when its text differs from the contact's display name and
        // is either non-empty or this is the first creation. For example, an empty field after
        // recreation ("" with isFirstActivityCreation false) is kept as the user left it.
        if ((!userInputedDisplayName.isEmpty() || isFirstActivityCreation) && !userInputedDisplayName.equals(displayNameInfo)) {
            displayName.setText(displayNameInfo);
        }

        setFavoriteState(contactInfo.isPinned());

        // External contacts skip this call, so only regular contacts and setContactStatus refresh
        // the indicator.
        setStatusIndicator(contactInfo.getStatus());
        setStatusMessage(contactInfo.getProperty(PropertyType.STATUS_TEXT));
        setAppVersion(contactInfo.getAppVersion());

        favoriteButton.setVisibility(View.VISIBLE);
        displayName.setEnabled(true);
        callButton.setEnabled(true);
        messageButton.setEnabled(true);
        videoCallButton.setEnabled(true);

        callButton.setAlpha(1f);
        messageButton.setAlpha(1f);
        videoCallButton.setAlpha(1f);
        actionsContaciner.setBackground(null);
        externalAlert.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the notification and favourite controls and writes the display name unconditionally,
     * then locks the field. The call and message buttons are disabled at half opacity under an
     * alert background.
     */
    @Override
    public void setExternalContact(final ContactInfo contactInfo) {
        btnNotification.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        avatar.loadForInitials(contactInfo.getAvatarPreview(), contactInfo.getDisplayName(), contactInfo.getId());
        avatar.setOnClickListener(null);

        name.setText(contactInfo.getName());
        String displayNameInfo = contactInfo.getDisplayName();
        displayName.setText(displayNameInfo);
        displayName.setEnabled(false);

        setStatusMessage(contactInfo.getProperty(PropertyType.STATUS_TEXT));
        setAppVersion(contactInfo.getAppVersion());

        callButton.setEnabled(false);
        messageButton.setEnabled(false);
        videoCallButton.setEnabled(false);
        callButton.setAlpha(0.5f);
        messageButton.setAlpha(0.5f);
        videoCallButton.setAlpha(0.5f);
        actionsContaciner.setBackgroundResource(R.drawable.external_contact_alert_bg);
        externalAlert.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContactStatus(ContactStatus contactStatus) {
        setStatusIndicator(contactStatus);
    }

    @Override
    public void setNoContact() {
        // The presenter reports a missing contact this way, and the screen simply closes.
        finish();
    }

    @Override
    public void showMaxFavoritesError(int maxFavoritesCount) {
        // The format string receives the limit as its single argument.
        Toast.makeText(this, String.format(maxFavoritesCountErrorFormat, maxFavoritesCount), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isResumedState() {
        return isResumed;
    }

    @Override
    public void setCallButtonVisibility(boolean isVisible) {
        // Voice and video call buttons always share one visibility. GONE removes them from the
        // layout entirely.
        int btnVisibility = isVisible ? View.VISIBLE : View.GONE;

        callButton.setVisibility(btnVisibility);
        videoCallButton.setVisibility(btnVisibility);
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
        // The listener is detached while the switch is set programmatically. Without this, the
        // update would trigger saveNotificationEnabled back into the presenter.
        btnNotification.setOnCheckedChangeListener(null);
        btnNotification.setChecked(enabled);
        btnNotification.setText(enabled
                ? R.string.label_notification_on
                : R.string.label_notification_off
        );
        btnNotification.setOnCheckedChangeListener(notificationEnabledChanger);
    }

    @Override
    public void showMediaCount(int count) {
        // The media button stays in its layout state until a count arrives, then is shown with
        // that count.
        btnMedia.setVisibility(View.VISIBLE);
        mediaCount.setText(String.valueOf(count));
    }

    @OnClick(R.id.btn_media)
    void onMediaClicked() {
        ChatMediaActivity.Companion.start(this, presenter.getChatId(), false);
    }

    @OnClick(R.id.action_voice_call)
    void onActionVoiceCallClicked() {
        // When the helper returns false the voice call starts at once. Otherwise it starts from
        // onRequestPermissionsResult under REQUEST_CODE_MIC_PERMISSION.
        if (!CallPermissionsKt.requestMicPermission(this, REQUEST_CODE_MIC_PERMISSION)) {
            presenter.onVoiceCall(this);
        }
    }

    @OnClick(R.id.action_video_call)
    void onActionVideoCallClicked() {
        // Same flow as the voice call, with camera and microphone, under
        // REQUEST_CODE_CAM_AND_MIC_PERMISSION.
        if (!CallPermissionsKt.requestCameraAndMicPermissions(this, REQUEST_CODE_CAM_AND_MIC_PERMISSION)) {
            presenter.onVideoCall(this);
        }
    }

    @OnClick(R.id.action_message)
    void onActionMessageClicked() {
        // Opened from a chat, the message button just closes this screen to return to that chat
        // instead of starting another one.
        if (fromChat) {
            finish();
        } else {
            // Otherwise a peer-to-peer chat with the contact id from the intent is opened
            // asynchronously.
            P2PChatCreator.INSTANCE.startChatAsyncForContact(this, id);
        }
    }

    @OnClick(R.id.add_favorite)
    void onFavoriteClicked() {
        presenter.onFavoriteChange();
    }

    private void setFavoriteState(boolean isFavorite) {
        favoriteButton.setChecked(isFavorite);
        favoriteButton.setText(isFavorite ? R.string.remove_from_favorite : R.string.add_to_favorite);
    }

    private void setStatusMessage(String statusTextMessage) {
        // A whitespace-only status text is shown as empty.
        if (TextUtils.isEmpty(statusTextMessage.trim())) {
            statusMessage.setText("");
        } else {
            statusMessage.setText(statusTextMessage);
        }
    }

    private void setStatusIndicator(ContactStatus contactStatus) {
        // UNKNOWN and INVALID share the offline drawable. Any status not listed leaves the
        // previous background in place.
        switch (contactStatus) {
            case UNKNOWN:
            case INVALID:
                statusIndicator.setBackgroundResource(R.drawable.contact_status_offline);
                break;
            case AVAILABLE:
                statusIndicator.setBackgroundResource(R.drawable.contact_status_online);
                break;
            case BUSY:
                statusIndicator.setBackgroundResource(R.drawable.contact_status_busy);
                break;
        }
    }

    private void setAppVersion(String appVersion) {
        if (TextUtils.isEmpty(appVersion)) {
            // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when
            // a version appears.
            softwareVersionLine.setVisibility(View.INVISIBLE);
        } else {
            softwareVersionLine.setVisibility(View.VISIBLE);
            softwareVersion.setText(appVersion);
        }
    }

    private class HideKeyBoardListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Only the Done action clears focus and hides the keyboard. Returning false still lets
            // the default editor handling run.
            if (i == EditorInfo.IME_ACTION_DONE) {
                displayName.clearFocus();
                KeyboardHelper.hideSoftKeyboard(UserProfileActivity.this, displayName);
            }
            return false;
        }
    }

    /**
     * Builds the launch intent. The "id" and "fromChat" keys must match the ones onCreate reads.
     */
    public static class IntentBuilder {

        private Context context;
        private Intent intent;

        /**
         * The constructor is private, so instances come only from
         * UserProfileActivity.intent(context).
         */
        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, UserProfileActivity.class);
        }

        public IntentBuilder id(long id) {
            intent.putExtra("id", id);
            return this;
        }

        public IntentBuilder fromChat(boolean fromChat) {
            intent.putExtra("fromChat", fromChat);
            return this;
        }

        public void start() {
            // Starts the activity from the context given to intent(context). get() returns the
            // same intent for callers that launch it themselves.
            context.startActivity(intent);
        }

        public Intent get() {
            return intent;
        }
    }
}
