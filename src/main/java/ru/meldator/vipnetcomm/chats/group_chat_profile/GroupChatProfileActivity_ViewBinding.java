/*
 * Connects GroupChatProfileActivity's fields to the views under a root view, hooks the title field
 * and six clickable views to the activity's handler methods, and copies four error strings from
 * resources. The constructor looks up each id under source and casts the view where the field
 * needs a specific type. Every view that gets a listener is also kept in its own field so that
 * unbind can detach that listener later. unbind nulls the activity's view fields, removes the
 * watcher and click listeners, and throws if called a second time.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class GroupChatProfileActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null marks the bindings as cleared, which unbind checks to reject a
     * repeated call.
     */
    private GroupChatProfileActivity target;

    /**
     * Views that received a listener, kept only so unbind can detach it; the watcher below is kept
     * too because removeTextChangedListener needs the same instance that was added.
     */
    private View view7f0a00de;
    private TextWatcher view7f0a00deTextWatcher;
    private View view7f0a00df;
    private View view7f0a00af;
    private View view7f0a00ae;
    private View view7f0a00ad;
    private View view7f0a00a9;
    private View view7f0a00a7;


    @UiThread
    public GroupChatProfileActivity_ViewBinding(GroupChatProfileActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // window; the content view must already be set, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupChatProfileActivity_ViewBinding(final GroupChatProfileActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails if the id is absent under source or the view is not of the
        // given class, and the string names the field in that error. avatar and toolbar ids come
        // from com.vipnet.connect.R, the rest from ru.meldator.vipnetcomm.R.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", Avatar.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.coordinator_layout, "field 'coordinatorLayout'",
                CoordinatorLayout.class);
        target.participantsListView = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.participantsListView,
                "field 'participantsListView'", RecyclerView.class);
        // Found first as a plain View because the same view both fills a field and gets a
        // listener, so the description names the field and the method.
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.chat_title, "field 'chatTitle' and method 'onTextChanged'");
        target.chatTitle = Utils.castView(view, ru.meldator.vipnetcomm.R.id.chat_title, "field 'chatTitle'", EditText.class);
        view7f0a00de = view;
        // Only onTextChanged forwards to the activity; the text is cast to Editable, which an
        // EditText supplies, and the two other callbacks do nothing.
        view7f0a00deTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                target.onTextChanged(Utils.castParam(text, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(view7f0a00deTextWatcher);
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.chat_title_undo_button, "field 'chatTitleUndoButton' and method 'onUndoButtonClicked'");
        target.chatTitleUndoButton = Utils.castView(view, ru.meldator.vipnetcomm.R.id.chat_title_undo_button, "field 'chatTitleUndoButton'", ImageView.class);
        view7f0a00df = view;
        // The debouncing listener drops a click that arrives before it has re-enabled itself, so a
        // fast double tap does not reach onUndoButtonClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onUndoButtonClicked();
            }
        });
        // No listener is attached to the switch, so unbind only nulls this field.
        target.btnNotification = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.btn_notification, "field 'btnNotification'", SwitchCompat.class);
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.btn_media, "field 'btnMedia' and method 'onMediaClicked'");
        // btnMedia, like btnCreateChat, is a plain View field, so no cast is needed.
        target.btnMedia = view;
        view7f0a00af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMediaClicked();
            }
        });
        // Bound for display only; it gets no listener.
        target.mediaCount = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.media_count, "field 'mediaCount'", TextView.class);
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.btn_leave_chat, "field 'btnLeaveChat' and method 'onLeaveChatClicked'");
        target.btnLeaveChat = Utils.castView(view, ru.meldator.vipnetcomm.R.id.btn_leave_chat, "field 'btnLeaveChat'", TextView.class);
        view7f0a00ae = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLeaveChatClicked();
            }
        });
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.btn_leave_and_delete_chat, "field 'btnLeaveAndDeleteChat' and method 'onLeaveAndDeleteClicked'");
        target.btnLeaveAndDeleteChat = Utils.castView(view, ru.meldator.vipnetcomm.R.id.btn_leave_and_delete_chat, "field 'btnLeaveAndDeleteChat'", TextView.class);
        view7f0a00ad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLeaveAndDeleteClicked();
            }
        });
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.btn_create_chat, "field 'btnCreateChat' and method 'onCreateChatClicked'");
        target.btnCreateChat = view;
        view7f0a00a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCreateChatClicked();
            }
        });
        view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.btn_add_members, "field 'btnAddMembers' and method 'onAddMembersButtonClicked'");
        target.btnAddMembers = Utils.castView(view, ru.meldator.vipnetcomm.R.id.btn_add_members, "field 'btnAddMembers'", TextView.class);
        view7f0a00a7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddMembersButtonClicked();
            }
        });

        // The strings are read once, from the resources of source's context, and stay in the
        // activity's fields; unbind does not clear them.
        Context context = source.getContext();
        Resources resources = context.getResources();
        target.errorCreateGroupChat = resources.getString(ru.meldator.vipnetcomm.R.string.error_create_group_chat);
        target.errorCreateGroupChatAction = resources.getString(ru.meldator.vipnetcomm.R.string.error_create_group_chat_action);
        target.errorLeaveGroupChat = resources.getString(ru.meldator.vipnetcomm.R.string.error_leave_group_chat);
        target.errorLeaveGroupChatAction = resources.getString(ru.meldator.vipnetcomm.R.string.error_leave_group_chat_action);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupChatProfileActivity target = this.target;
        // A second unbind call ends here with an exception instead of dereferencing null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so even a partly finished unbind counts as done.
        this.target = null;

        // Drops the activity's references to its views.
        target.avatar = null;
        target.toolbar = null;
        target.coordinatorLayout = null;
        target.participantsListView = null;
        target.chatTitle = null;
        target.chatTitleUndoButton = null;
        target.btnNotification = null;
        target.btnMedia = null;
        target.mediaCount = null;
        target.btnLeaveChat = null;
        target.btnLeaveAndDeleteChat = null;
        target.btnCreateChat = null;
        target.btnAddMembers = null;

        ((TextView) view7f0a00de).removeTextChangedListener(view7f0a00deTextWatcher);
        // Done only after the watcher is removed, because removal needs this exact instance.
        view7f0a00deTextWatcher = null;
        view7f0a00de = null;
        // The anonymous listeners capture target, so clearing them stops each view from keeping
        // the activity reachable.
        view7f0a00df.setOnClickListener(null);
        view7f0a00df = null;
        view7f0a00af.setOnClickListener(null);
        view7f0a00af = null;
        view7f0a00ae.setOnClickListener(null);
        view7f0a00ae = null;
        view7f0a00ad.setOnClickListener(null);
        view7f0a00ad = null;
        view7f0a00a9.setOnClickListener(null);
        view7f0a00a9 = null;
        view7f0a00a7.setOnClickListener(null);
        view7f0a00a7 = null;
    }
}
