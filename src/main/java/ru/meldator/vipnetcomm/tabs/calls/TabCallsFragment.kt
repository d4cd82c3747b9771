/*
 * Shows the call history tab: a paged list of grouped calls, an empty-list placeholder and a dial
 * button. The fragment is the view for a TabCallsCorePresenter built in onCreate, which sends data
 * back through submitCalls. The fragment in turn forwards lifecycle steps, near-end-of-list
 * scrolls and item actions to the presenter. Because the instance is retained, the presenter
 * outlives configuration changes while the views are rebuilt in onViewCreated. The dial button
 * checks SIP registration off the main thread before it opens the dialer or shows an alert.
 */
package ru.meldator.vipnetcomm.tabs.calls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.CallEntryPoint
import ru.meldator.vipnetcomm.call.sip.NotRegisteredSipAccountAlert
import ru.meldator.vipnetcomm.call.sip.SipCallSender
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCall
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallIncoming
import ru.meldator.vipnetcomm.common.events.last_event.LastEventCallOutgoing
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.tabs.ContactListPlaceholder
import ru.meldator.vipnetcomm.tabs.calls.dialer.DialerActivity
import ru.meldator.vipnetcomm.tabs.calls.group.CallGroupActivity
import ru.meldator.vipnetcomm.tabs.calls.group.CallItem
import ru.meldator.vipnetcomm.tabs.calls.list.CallGroupItem
import ru.meldator.vipnetcomm.tabs.calls.list.CallItemActionListener
import ru.meldator.vipnetcomm.tabs.calls.list.CallItemAdapter
import ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus

class TabCallsFragment : Fragment(), TabCallsView {

    private lateinit var presenter: TabCallsPresenter
    private lateinit var adapter: CallItemAdapter
    private lateinit var layoutManager: LinearLayoutManager

    init {
        // Keeps this instance, and so the presenter made in onCreate, across configuration
        // changes; onCreate and onDestroy then run once rather than on each rotation.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than in onViewCreated, so the retained presenter is not rebuilt each
        // time the view is.
        presenter = TabCallsCorePresenter(context!!, this, PAGE_SIZE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tab_calls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager = LinearLayoutManager(context).also {
            requireView().findViewById<RecyclerView>(R.id.callList).layoutManager = it
        }

        adapter = CallItemAdapter(actionListener).also {
            requireView().findViewById<RecyclerView>(R.id.callList).adapter = it
            // Only full-change notifications toggle the placeholder: it shows when the adapter has
            // no items and hides otherwise.
            it.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    requireView().findViewById<ContactListPlaceholder>(R.id.placeholder).visibility =
                        if (it.itemCount == 0) View.VISIBLE else View.GONE
                }
            })
        }

        requireView().findViewById<RecyclerView>(R.id.callList).addOnScrollListener(soonEndOfListNotifier)

        // The dialer opens only when the SIP account is registered
        requireView().findViewById<FloatingActionButton>(R.id.dialButton).setOnClickListener { button ->
            button.isClickable = false
            val rxCore = RxCore.getInstance(button.context)
            rxCore.getRxSipServerManager().registrationStatus()
                .onErrorReturnItem(RegistrationStatus.UNKNOWN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { button.isClickable = true }
                .subscribe({ status ->
                    if (status != RegistrationStatus.REGISTERED) {
                        NotRegisteredSipAccountAlert()
                            .show(childFragmentManager, null)
                    } else {
                        DialerActivity.start(button.context)
                    }
                })

        }

    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
        // Runs on every resume, so calls are marked read each time the tab becomes visible again.
        presenter.markAllCallsAsRead()
    }

    override fun onPause() {
        // The presenter pauses before the fragment's own pause, the reverse of onResume, where it
        // resumes after super.
        presenter.pause()
        super.onPause()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun submitCalls(calls: List<CallGroupItem>) {
        // Replaces the adapter's whole list with the presenter's latest groups.
        adapter.callItems = calls
    }

    // Asks for the next page when fewer than 15 items remain after the last visible one
    private val soonEndOfListNotifier = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only downward scrolls count, and every qualifying scroll event calls the presenter
            // again. For example, with 30 items and the last visible item at position 16, 30 - 16
            // = 14 < 15, so a page is requested; NO_POSITION is ignored.
            if (dy > 0) {
                val last = layoutManager.findLastVisibleItemPosition()
                if (last != RecyclerView.NO_POSITION && adapter.itemCount - last < 15) {
                    presenter.onSoonEndOfList()
                }
            }
        }
    }

    private val actionListener = object : CallItemActionListener {
        override fun onVipnetCallBodyClicked(view: View, contactId: Long, calls: List<LastEventCall>) {
            startCallGroupActivity(view, contactId, calls)
        }

        override fun onVipnetCallSendClicked(chatId: Long) {
            // Skipped when the fragment is detached and has no context.
            context?.also { CallEntryPoint.sendCall(it, chatId, false) }
        }

        override fun onCallDeleteClicked(chatId: Long, callIds: List<Long>) {
            presenter.deleteCall(chatId, callIds)
        }

        override fun onSipCallBodyClicked(view: View, contactId: Long, calls: List<LastEventCall>) {
            startCallGroupActivity(view, contactId, calls)
        }

        override fun onSipCallSendClicked(chatId: Long) {
            SipCallSender.sendSipCallWithRegistrationCheck(context!!, chatId, false, childFragmentManager)
        }

        private fun startCallGroupActivity(view: View, contactId: Long, calls: List<LastEventCall>) {
            // The incoming type is filled only for LastEventCallIncoming and the outgoing type
            // only for LastEventCallOutgoing; any other call gets null in both.
            val callItems = calls.map { call ->
                CallItem(
                    call.eventId, call.duration, call.getDurationText(context), call.time,
                    (call as? LastEventCallIncoming)?.type,
                    (call as? LastEventCallOutgoing)?.type
                )
            }

            startActivity(CallGroupActivity.intent(view.context, contactId, callItems))
        }
    }

    companion object {
        /**
         * Passed to the presenter as the page size; the scroll threshold of 15 is half of it.
         */
        private const val PAGE_SIZE = 30
    }
}
