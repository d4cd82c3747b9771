/*
 * Binds the chat screen: a FrameLayout root with the toolbar, the message list, the input area
 * with its buttons, the audio-record layouts and overlays, the citation, editing and
 * file-selection views, a player container and a nested search bar. inflate loads the layout and
 * passes the root to bind. bind checks the twenty views in field order and returns a binding whose
 * fields never change, or throws naming the first missing id. The search bar is held as its own
 * MessageSearchViewBinding, so its inner views are reached through that object rather than through
 * fields here.
 */
package ru.meldator.vipnetcomm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordButton;
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordDraftLayout;
import ru.meldator.vipnetcomm.chats.chat_common.audio_message_record.AudioRecordInfoLayout;
import ru.meldator.vipnetcomm.chats.chat_common.toolbar_content.ChatToolbarContent;
import ru.meldator.vipnetcomm.chats.citation.CitationView;
import ru.meldator.vipnetcomm.chats.editing.EditingView;
import ru.meldator.vipnetcomm.chats.messages.edit_message_field.EditMessageField;
import ru.meldator.vipnetcomm.chats.messages.message_list_view.MessageListView;
import ru.meldator.vipnetcomm.chats.select_file.SelectFileLayout;

/**
 * Instances come only from bind; every field, including the nested search binding, is non-null
 * once an instance exists.
 */
public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton attachBtn;

  @NonNull
  public final AudioRecordDraftLayout audioDraftLayout;

  @NonNull
  public final AudioRecordButton audioMessageBtn;

  @NonNull
  public final AudioRecordInfoLayout audioRecordInfoLayout;

  @NonNull
  public final CitationView citationView;

  @NonNull
  public final FrameLayout contactToNotifyContainer;

  @NonNull
  public final CoordinatorLayout contentLayout;

  @NonNull
  public final EditMessageField editMessageView;

  @NonNull
  public final EditingView editingView;

  @NonNull
  public final ConstraintLayout messageLayout;

  @NonNull
  public final ConstraintLayout messageLayoutVoiceOverlay;

  /**
   * Unlike the other fields, this holds a binding object rather than a view; the search bar's root
   * and inner views are reached through it.
   */
  @NonNull
  public final MessageSearchViewBinding messageSearchView;

  @NonNull
  public final MessageListView messagesView;

  @NonNull
  public final TextView noSearchMatch;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final SelectFileLayout selectFileView;

  @NonNull
  public final ImageButton sendBtn;

  @NonNull
  public final ImageButton smileBtn;

  @NonNull
  public final ChatToolbarContent toolbarContent;

  @NonNull
  public final Toolbar toolbarView;

  /**
   * Arguments are stored in declaration order, and bind must pass them in that same order. Several
   * share a type (three ImageButtons, two ConstraintLayouts, two FrameLayouts), so swapped
   * arguments would still compile but wire the wrong views.
   */
  private ActivityChatBinding(@NonNull FrameLayout rootView, @NonNull ImageButton attachBtn,
      @NonNull AudioRecordDraftLayout audioDraftLayout, @NonNull AudioRecordButton audioMessageBtn,
      @NonNull AudioRecordInfoLayout audioRecordInfoLayout, @NonNull CitationView citationView,
      @NonNull FrameLayout contactToNotifyContainer, @NonNull CoordinatorLayout contentLayout,
      @NonNull EditMessageField editMessageView, @NonNull EditingView editingView,
      @NonNull ConstraintLayout messageLayout, @NonNull ConstraintLayout messageLayoutVoiceOverlay,
      @NonNull MessageSearchViewBinding messageSearchView, @NonNull MessageListView messagesView,
      @NonNull TextView noSearchMatch, @NonNull FrameLayout playerContainer,
      @NonNull SelectFileLayout selectFileView, @NonNull ImageButton sendBtn,
      @NonNull ImageButton smileBtn, @NonNull ChatToolbarContent toolbarContent,
      @NonNull Toolbar toolbarView) {
    this.rootView = rootView;
    this.attachBtn = attachBtn;
    this.audioDraftLayout = audioDraftLayout;
    this.audioMessageBtn = audioMessageBtn;
    this.audioRecordInfoLayout = audioRecordInfoLayout;
    this.citationView = citationView;
    this.contactToNotifyContainer = contactToNotifyContainer;
    this.contentLayout = contentLayout;
    this.editMessageView = editMessageView;
    this.editingView = editingView;
    this.messageLayout = messageLayout;
    this.messageLayoutVoiceOverlay = messageLayoutVoiceOverlay;
    this.messageSearchView = messageSearchView;
    this.messagesView = messagesView;
    this.noSearchMatch = noSearchMatch;
    this.playerContainer = playerContainer;
    this.selectFileView = selectFileView;
    this.sendBtn = sendBtn;
    this.smileBtn = smileBtn;
    this.toolbarContent = toolbarContent;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root given to the constructor.
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the parent must be non-null, since addView is called on it directly
    // rather than by the inflater.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Most ids come from com.vipnet.connect.R; only contactToNotifyContainer and contentLayout
      // use the module's own R.
      id = com.vipnet.connect.R.id.attachBtn;
      ImageButton attachBtn = rootView.findViewById(id);
      if (attachBtn == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.audioDraftLayout;
      AudioRecordDraftLayout audioDraftLayout = rootView.findViewById(id);
      if (audioDraftLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.audioMessageBtn;
      AudioRecordButton audioMessageBtn = rootView.findViewById(id);
      if (audioMessageBtn == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.audioRecordInfoLayout;
      AudioRecordInfoLayout audioRecordInfoLayout = rootView.findViewById(id);
      if (audioRecordInfoLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.citationView;
      CitationView citationView = rootView.findViewById(id);
      if (citationView == null) {
        break missingId;
      }

      // This id is resolved through the module's R, unlike its neighbours, so the layout view must
      // carry that id value.
      id = R.id.contactToNotifyContainer;
      FrameLayout contactToNotifyContainer = rootView.findViewById(id);
      if (contactToNotifyContainer == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      CoordinatorLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.editMessageView;
      EditMessageField editMessageView = rootView.findViewById(id);
      if (editMessageView == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.editingView;
      EditingView editingView = rootView.findViewById(id);
      if (editingView == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.messageLayout;
      ConstraintLayout messageLayout = rootView.findViewById(id);
      if (messageLayout == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.messageLayoutVoiceOverlay;
      ConstraintLayout messageLayoutVoiceOverlay = rootView.findViewById(id);
      if (messageLayoutVoiceOverlay == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.messageSearchView;
      // Looked up as a plain View because it is handed to MessageSearchViewBinding.bind instead of
      // being stored directly.
      View messageSearchView = rootView.findViewById(id);
      if (messageSearchView == null) {
        break missingId;
      }
      // Built as soon as the search view is found, before messagesView and the later views are
      // checked; only this binding is kept, not the raw view.
      MessageSearchViewBinding binding_messageSearchView = MessageSearchViewBinding.bind(messageSearchView);

      id = com.vipnet.connect.R.id.messagesView;
      MessageListView messagesView = rootView.findViewById(id);
      if (messagesView == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.noSearchMatch;
      TextView noSearchMatch = rootView.findViewById(id);
      if (noSearchMatch == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.player_container;
      FrameLayout playerContainer = rootView.findViewById(id);
      if (playerContainer == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.selectFileView;
      SelectFileLayout selectFileView = rootView.findViewById(id);
      if (selectFileView == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.sendBtn;
      ImageButton sendBtn = rootView.findViewById(id);
      if (sendBtn == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.smileBtn;
      ImageButton smileBtn = rootView.findViewById(id);
      if (smileBtn == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbarContent;
      ChatToolbarContent toolbarContent = rootView.findViewById(id);
      if (toolbarContent == null) {
        break missingId;
      }

      id = com.vipnet.connect.R.id.toolbarView;
      Toolbar toolbarView = rootView.findViewById(id);
      if (toolbarView == null) {
        break missingId;
      }

      // Passes the nested binding in the messageSearchView slot, not the found view; the root is
      // cast to FrameLayout, so a root of another type throws ClassCastException.
      return new ActivityChatBinding((FrameLayout) rootView, attachBtn, audioDraftLayout,
          audioMessageBtn, audioRecordInfoLayout, citationView, contactToNotifyContainer,
          contentLayout, editMessageView, editingView, messageLayout, messageLayoutVoiceOverlay,
          binding_messageSearchView, messagesView, noSearchMatch, playerContainer, selectFileView,
          sendBtn, smileBtn, toolbarContent, toolbarView);
    }
    // Example: if editingView and sendBtn are both absent, editingView is checked first, so id
    // holds its value and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
