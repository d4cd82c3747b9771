/*
 * Fills a chat toolbar with title, avatar, subtitle and typing indicator from Rx streams. The
 * custom ConstraintLayout inflates chat_toolbar in each constructor. init then subscribes to the
 * chat's sticky cached stream, to the typing sets and, for P2P chats, to the peer contact's data
 * and status. All view updates are posted to the main thread. Every subscription goes into one
 * CompositeDisposable that is disposed when the view detaches, so init must run after construction
 * and its streams end with the window.
 */
package ru.meldator.vipnetcomm.chats.chat_common.toolbar_content

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.chats.group_chat_profile.GroupChatProfileActivity
import ru.meldator.vipnetcomm.databinding.ChatToolbarBinding
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.rxwrapper.stickyChatCached
import ru.meldator.vipnetcomm.typing.TypingProvider
import ru.meldator.vipnetcomm.typing.TypingView
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatus

class ChatToolbarContent : ConstraintLayout {
  constructor(context: Context) : super(context) {
    LayoutInflater.from(context).inflate(R.layout.chat_toolbar, this)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.chat_toolbar, this)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    LayoutInflater.from(context).inflate(R.layout.chat_toolbar, this)
  }

  /**
   * Holds every stream started by init so they can all be cancelled together on detach.
   */
  private val subscriptions = CompositeDisposable()

  // The views of chat_toolbar, found once the constructors have inflated it.
  private val binding by lazy { ChatToolbarBinding.bind(this) }
  private val avatar get() = binding.avatar
  private val titleText get() = binding.titleText
  private val subtitleText get() = binding.subtitleText
  private val typingView get() = binding.typingView

  companion object {
    private val L: Logger = LoggerFactory.getLogger(ChatToolbarContent::class.java.simpleName)
  }

  fun init(chatId: Long, chatType: ChatType) {
    val contactCache = ContactCache.getInstance(context)
    val rxCore = RxCore.getInstance(context)
    val chatManager = rxCore.rxChatManager
    val rxContactManager = rxCore.rxContactManager

    val chatObservable = chatManager.stickyChatCached(chatId)

    typingView.type = when (chatType) {
      ChatType.P2P -> TypingView.Type.P2P
      ChatType.GROUP -> TypingView.Type.GROUP
    }

    // The title stays hidden until the first subject event. doOnEach reveals it on any event,
    // including an error or completion.
    titleText.visibility = View.INVISIBLE

    // distinctUntilChanged skips redraws when a chat update leaves the subject unchanged.
    subscriptions.addAll(
        chatObservable.map { it.subject }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEach { titleText.visibility = View.VISIBLE }
            .subscribe({
              titleText.text = it
            }, { L.error("$it") }),

        TypingProvider.typingSets(context, chatId)
            .subscribeOn(Schedulers.io())
            .map {
              // Typing sets are read on the io scheduler and narrowed to the ids typing in this
              // chat.
              it.getTypingContactIds(chatId)
            }
            .map { ids ->
              ids.mapNotNull {
                // Ids without cached contact data are dropped, so typingView only receives known
                // contacts.
                contactCache.getContactData(it)
              }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
              // Alpha rather than visibility hides the subtitle while anyone types, so it keeps
              // its layout space. For example, two typing contacts give alpha 0 and an empty list
              // restores alpha 1.
              subtitleText.alpha = if (it.isEmpty()) 1f else 0f
            }
            .subscribe({
              typingView.submitTyping(it)
            }, { L.error("$it") })
    )

    when (chatType) {
      ChatType.P2P -> {
        // Bundles the three values loadForInitials needs, whether they come from the contact or
        // from the fallback.
        data class P2PAvatarInfo(val path: String, val name: String, val contactId: Long)

        // Only the first chat emission is read, and its first contact id is taken as the peer. If
        // contactIds is empty, the index fails and every subscriber below logs the error. cache()
        // shares the one lookup among the three subscriptions.
        val contactIdObservable = chatObservable
            .firstOrError()
            .map { it.contactIds[0] }
            .cache()

        // The click listener exists only after the peer id resolves; until then tapping does
        // nothing.
        subscriptions.addAll(
            contactIdObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contactId ->
                  setOnClickListener { UserProfileActivity.intent(context)
                      .id(contactId).fromChat(true).start() }
                }, { L.error("$it") }),

            contactIdObservable.flatMapObservable { contactId ->
              rxContactManager.contact(contactId)
                  .toObservable()
                  .concatWith(rxContactManager.changedContacts()
                      .flatMapIterable { it }
                      .filter { it.id == contactId })
                  .map { P2PAvatarInfo(path = it.avatarPreview ?: "", name = it.displayName, contactId = it.id) }
                  .doOnError { L.error("$it") }
                  // Falls back to the chat subject when the contact can't be loaded
                  .onErrorResumeNext(
                      chatObservable
                          .take(1)
                          .map { P2PAvatarInfo(path = "", name = it.subject, contactId = contactId) }
                  )
            }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                  // The values come from the initial contact load, from later changes to that
                  // contact, or from the chat-subject fallback with an empty avatar path.
                  avatar.visibility = View.VISIBLE
                  avatar.loadForInitials(it.path, it.name, it.contactId)
                }, { L.error("$it", it) }),

            contactIdObservable
                .flatMapObservable { contactId ->
                  rxContactManager.contact(contactId).map { it.status }.toObservable()
                      .concatWith(rxContactManager.contactStatuses(contactId))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ status ->
                  val statusText = when (status) {
                    // Only AVAILABLE and BUSY produce text. Any other status hides the subtitle
                    // with GONE. The initial status comes first, then live status updates through
                    // concatWith.
                    ContactStatus.AVAILABLE -> context.getString(R.string.online)
                    ContactStatus.BUSY -> context.getString(R.string.busy)
                    else -> null
                  }

                  if (statusText != null) {
                    subtitleText.text = statusText
                    subtitleText.visibility = View.VISIBLE
                  } else {
                    subtitleText.visibility = View.GONE
                  }
                }, { L.error("$it") })
        )
      }
      ChatType.GROUP -> {
        avatar.visibility = View.VISIBLE
        // The group avatar is a fixed icon keyed by chatId, so it needs no subscription.
        avatar.loadForIcon(null, R.drawable.ic_group_chat_avatar, chatId)
        subtitleText.visibility = View.VISIBLE
        // chatId is known up front, so the profile link is set immediately, unlike the P2P case.
        setOnClickListener { GroupChatProfileActivity.startForChat(context, chatId) }

        subscriptions.addAll(
            chatObservable
                .map { it.contactIds.size }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                  // Redrawn on every chat emission. For example, 5 contactIds format
                  // participantsFormatter with 5.
                  subtitleText.text = context.getString(R.string.participantsFormatter, it)
                }, { L.error("$it") })
        )
      }
    }
  }

  override fun onDetachedFromWindow() {
    // After dispose, the CompositeDisposable disposes anything a later init adds straight away.
    subscriptions.dispose()

    super.onDetachedFromWindow()
  }
}
