/*
 * Loads one contact, maps its SIP URI property into display data, and pushes the result to the
 * view. It keeps pushing whenever the contact manager reports a change to that id. sendCall
 * creates an external chat for the contact and hands the chat id to SipCallSender for a voice or
 * video call. Work runs on io and results arrive on main. Every subscription lives in one
 * CompositeDisposable that destroy disposes, which also disposes anything added later.
 */
package ru.meldator.vipnetcomm.profiles.sip

import android.content.Context
import androidx.fragment.app.FragmentManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.call.sip.SipCallSender
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType

class SipContactProfileCorePresenter(
    context: Context,
    private val view: SipContactProfileView,
    private val contactId: Long
) : SipContactProfilePresenter {

    /**
     * Holds the two contact subscriptions plus one more per sendCall. None are released until
     * destroy.
     */
    private var disposables = CompositeDisposable()
    private val rxContactManager: RxContactManager
    private val rxChatManager: RxChatManager

    init {
        val rxCore = RxCore.getInstance(context)
        rxContactManager = rxCore.rxContactManager
        rxChatManager = rxCore.rxChatManager

        // Initial load: fetch and mapping run on io, delivery runs on main, and errors are only
        // logged.
        rxContactManager.contact(contactId)
            .subscribeOn(Schedulers.io())
            .map { mapToData(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                disposables.add(subscribe(view::showContactData) { L.error("$it", it) })
            }

        // Each emission is an iterable of changed contacts. It is flattened and filtered to this
        // id, so changes to other contacts are dropped.
        rxContactManager.changedContacts()
            .observeOn(Schedulers.io())
            .flatMapIterable { it }
            .filter { it.id == contactId }
            .map { mapToData(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                disposables.add(subscribe(view::showContactData) { L.error("$it", it) })
            }
    }

    override fun destroy() {
        disposables.dispose()
    }

    override fun sendCall(context: Context, fragmentManager: FragmentManager, withVideo: Boolean) {
        // The success callback runs on main.
        rxChatManager.create(ChatType.EXTERNAL, contactId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                disposables.add(subscribe(
                    { SipCallSender.sendSipCallWithRegistrationCheck(context, it.chatId, withVideo, fragmentManager) },
                    { L.error("$it", it) }
                ))
            }
    }

    /**
     * For a SIP_URI of "sip:1001@host", sipUri becomes "1001@host" and number becomes "1001". A
     * missing property gives "" for both. A URI without '@' makes number equal to the whole URI.
     */
    private fun mapToData(contactInfo: ContactInfo): SipContactData {
        val name = contactInfo.displayName
        val sipUri = contactInfo.getProperty(PropertyType.SIP_URI)?.removePrefix("sip:").orEmpty()
        val number = sipUri.substringBefore('@')
        return SipContactData(name, number, sipUri)
    }

    companion object {
        private val L: Logger = LoggerFactory.getLogger(SipContactProfileCorePresenter::class.java)
    }
}
