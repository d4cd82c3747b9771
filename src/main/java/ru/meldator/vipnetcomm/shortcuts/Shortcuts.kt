/*
 * Publishes, removes and disables Android launcher shortcuts that open chats. Each shortcut id is
 * built from the package name, the own vipnet id and the chat id, and chatIdFromShortcutId parses
 * it back so the removal methods can match shortcuts to chats. push loads the chat, builds its
 * icon and ChatActivity intent, and pushes a dynamic shortcut either blocking or asynchronously.
 * The removal methods read the current dynamic or pinned shortcuts, filter them by chat id and
 * remove or disable the matches. Every public method returns without effect when the SDK level is
 * too low or ShortcutManager is unavailable.
 */
package ru.meldator.vipnetcomm.shortcuts

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import io.reactivex.schedulers.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.chats.chat_common.ChatActivity
import ru.meldator.vipnetcomm.chats.chat_common.ChatType
import ru.meldator.vipnetcomm.notifications.ChatAvatarBuilder
import ru.meldator.vipnetcomm.rxwrapper.RxCore

@TargetApi(Build.VERSION_CODES.N_MR1)
object Shortcuts {
    private val L: Logger = LoggerFactory.getLogger(Shortcuts::class.java.simpleName)

    /**
     * Null below Android 7.1 or when the system returns no shortcut service.
     */
    private fun getSm(context: Context): ShortcutManager? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager?
        } else null

    /**
     * Blocks the calling thread until the own id resolves; any error becomes -1.
     */
    private fun vipnetId(context: Context): Int? =
        RxCore.getInstance(context).rxContactManager.ownVipnetId().onErrorReturnItem(-1).blockingGet()

    /**
     * Example: package "p" with own id 5 gives "p.shortcut-5-"; if the id lookup failed, it gives
     * "p.shortcut--1-".
     */
    private fun shortcutIdPrefix(context: Context): String =
        "${context.packageName}.shortcut-${vipnetId(context)}-"

    fun shortcutId(context: Context, chatId: Long) = shortcutIdPrefix(context) + chatId

    /**
     * "p.shortcut-5-42" yields 42 for own id 5; under own id 6 the prefix is not found,
     * substringAfter returns "" and the result is null, as it is for a non-numeric tail.
     */
    internal fun chatIdFromShortcutId(context: Context, shortcutId: String) =
            shortcutId.substringAfter(shortcutIdPrefix(context), "")
                    .let { if (it.isEmpty()) null else it }?.toLongOrNull()

    fun push(context: Context, chatId: Long, isBlocking: Boolean) {
        val sm = getSm(context)

        // pushDynamicShortcut exists only from Android 11, so below that push does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && sm != null) {
            val contactCache = ContactCache.getInstance(context)

            val flow = RxCore.getInstance(context)
                    .rxChatManager.chat(chatId)
                    .subscribeOn(Schedulers.computation())
                    .map {
                        val shortLabel = it.subject
                        val icon: Bitmap
                        val chatType: ChatType
                        // A group chat takes its avatar from avatarPath; any other type is drawn
                        // as P2P from the first contact's cached avatar preview.
                        if (it.type == ru.meldator.vipnetconnectwrapper.chatManager.ChatType.GROUP) {
                            chatType = ChatType.GROUP
                            icon = ChatAvatarBuilder.context(context).id(chatId).path(it.avatarPath).buildForGroupChat()
                        } else {
                            chatType = ChatType.P2P
                            // An empty contactIds list throws inside map, and the error reaches
                            // the catch or error callback below.
                            it.contactIds[0].let { contactId ->
                                icon = ChatAvatarBuilder.context(context).id(contactId)
                                        .path(contactCache
                                                .getContactData(contactId)?.avatarPreview)
                                        .buildForP2PChat(shortLabel)
                            }
                        }

                        val ico = Icon.createWithBitmap(icon)

                        val scId = shortcutId(context, chatId)

                        // The shortcut id is set as the intent action because ShortcutInfo rejects
                        // an intent that has no action.
                        val chatIntent = ChatActivity
                                .intent(context, chatId, chatType)
                                .setAction(scId)

                        val shortcutInfo = ShortcutInfo.Builder(context, scId)
                                .setShortLabel(shortLabel)
                                .setLongLabel(shortLabel)
                                .setIcon(ico)
                                .setIntent(chatIntent)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            shortcutInfo.setLongLived(true)
                        }
                        shortcutInfo.build()
                    }

            // Blocking mode waits on the caller's thread for the chat load and icon build, which
            // run on the computation scheduler; failures are only logged.
            if (isBlocking) {
                try {
                    sm.pushDynamicShortcut(flow.blockingGet())
                    L.debug("shortcut for chat id $chatId added")
                } catch (e: Exception) {
                    L.error(e.toString())
                }
            } else {
                // Non-blocking mode pushes the shortcut from the computation thread once the chat
                // is loaded.
                flow.subscribe({
                    sm.pushDynamicShortcut(it)
                    L.debug("shortcut for chat id $chatId added")
                }, {
                    L.error(it.toString(), it)
                })
            }
        }
    }

    /**
     * Removes dynamic shortcuts whose chat is not in chatIds; pinned shortcuts are left alone.
     */
    fun removeNonForChats(context: Context, chatIds: List<Long>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getSm(context)?.let { shortcutManager ->
                chatIds.let { ints ->

                    fun List<ShortcutInfo>.getError() = this.filter {
                        val chatId = chatIdFromShortcutId(context, it.id)
                        // Ids that don't parse under the current prefix also count as stale, so
                        // shortcuts made under another vipnet id are removed too. With chatIds [1,
                        // 2], ids ending -1 and -3 lose only the -3 one.
                        chatId?.let { !ints.contains(chatId) } ?: true
                    }.map { it.id }

                    val shortcuts = shortcutManager.dynamicShortcuts
                    val errorList = shortcuts.getError()
                    try {
                        L.debug("removing shortcuts with id: $errorList")
                        shortcutManager.removeDynamicShortcuts(errorList)
                    } catch (e: Exception) {
                        L.error(e.toString())
                    }
                }
            }
        }
    }

    /**
     * Removes dynamic shortcuts and disables pinned ones whose chat is in chatIds, showing the
     * chat_deleted string for the disabled ones.
     */
    fun removeAndDisableForChats(context: Context, chatIds: List<Long>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getSm(context)?.let { shortcutManager ->
                chatIds.let { ints ->

                    fun List<ShortcutInfo>.getError() = this.filter {
                        // Unparseable ids are kept here, unlike removeNonForChats, so another
                        // account's shortcuts are untouched.
                        chatIdFromShortcutId(context, it.id)?.let {
                            ints.contains(it)
                        } ?: false
                    }.map { it.id }

                    val shortcuts = shortcutManager.dynamicShortcuts
                    val errorList = shortcuts.getError()
                    try {
                        L.debug("removing shortcuts with id: $errorList")
                        shortcutManager.removeDynamicShortcuts(errorList)
                    } catch (e: Exception) {
                        L.error(e.toString())
                    }

                    // Separate try blocks let disabling pinned shortcuts run even when removal of
                    // dynamic ones failed.
                    val pinned = shortcutManager.pinnedShortcuts
                    val pinErrorList = pinned.getError()
                    try {
                        L.debug("disabling shortcuts with id: $pinErrorList")
                        shortcutManager.disableShortcuts(pinErrorList,
                                context.getString(R.string.chat_deleted))
                    } catch (e: Exception) {
                        L.error(e.toString())
                    }
                }
            }
        }
    }

    /**
     * Has no try block, so errors from ShortcutManager reach the caller; pinned shortcuts are
     * disabled without a message.
     */
    fun clearAll(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getSm(context)?.let { shortcutManager ->
                shortcutManager.removeAllDynamicShortcuts()
                shortcutManager.disableShortcuts(shortcutManager.pinnedShortcuts.map { it.id })
            }
        }
    }
}
