/*
 * Shows the calls exchanged with one contact and lets the user call that contact by voice or
 * video. The companion's intent() packs the contact id and the call list, and onCreate reads them
 * back, fills the list and builds the header from the contact cache. While the screen is resumed,
 * one subscription updates the status subtitle and another decides whether the call menu items are
 * shown. Tapping a call item may first ask for permissions. The call itself is placed either right
 * away or after the permission result. sendCall then picks a chat type from the contact type,
 * creates the chat and starts the call on it.
 */
package ru.meldator.vipnetcomm.tabs.calls.group

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.cache.ContactCache
import ru.meldator.vipnetcomm.cache.ContactData
import ru.meldator.vipnetcomm.call.CallEntryPoint
import ru.meldator.vipnetcomm.call.requestCameraAndMicPermissions
import ru.meldator.vipnetcomm.call.requestMicPermission
import ru.meldator.vipnetcomm.call.sip.SipCallSender
import ru.meldator.vipnetcomm.client_integration.DstInfo
import ru.meldator.vipnetcomm.databinding.ActivityCallGroupBinding
import ru.meldator.vipnetcomm.databinding.CallGroupScreenItemBinding
import ru.meldator.vipnetcomm.profiles.sip.SipContactProfileActivity
import ru.meldator.vipnetcomm.profiles.user.UserProfileActivity
import ru.meldator.vipnetcomm.rxwrapper.RxChatManager
import ru.meldator.vipnetcomm.rxwrapper.RxContactManager
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.contactManager.ContactStatus
import ru.meldator.vipnetconnectwrapper.contactManager.ContactType
import ru.meldator.vipnetconnectwrapper.contactManager.PropertyType

class CallGroupActivity : BaseActivity() {
    private lateinit var binding: ActivityCallGroupBinding
    private val L: Logger = LoggerFactory.getLogger(this.javaClass.simpleName)
    /**
     * The setters on both menu items and on chatFeatureAvailable apply visibility from either
     * side. The menu can be inflated before or after the availability value arrives, and the items
     * still end up with the right visibility.
     */
    private var callMenuItem: MenuItem? = null
        set(value) {
            field = value
            field?.isVisible = chatFeatureAvailable
        }
    private var videoCallMenuItem: MenuItem? = null
        set(value) {
            field = value
            field?.isVisible = chatFeatureAvailable
        }
    /**
     * Starts false, so the call items stay hidden until DstInfo reports that the chat feature is
     * available.
     */
    private var chatFeatureAvailable: Boolean = false
        set(value) {
            field = value
            callMenuItem?.isVisible = value
            videoCallMenuItem?.isVisible = value
        }
    /**
     * A new subscription is built on each onResume and disposed on the matching onPause.
     */
    private lateinit var subscription: Disposable

    /**
     * Holds -1 when the intent has no "with_contact_id" extra.
     */
    var withContactId: Long = -1
    private lateinit var calls: List<CallItem>

    internal lateinit var rxChatManager: RxChatManager
    private lateinit var rxContactManager: RxContactManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallGroupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(binding.toolbar)

        val intent = intent
        withContactId = intent.getLongExtra("with_contact_id", -1)
        // intent() stores the list as an ArrayList, which is what lets it travel as a Serializable
        // extra and be cast back here.
        calls = intent.getSerializableExtra("calls") as List<CallItem>

        binding.list.apply {
            // Inside apply, a bare adapter would refer to the RecyclerView's own property, so the
            // activity's field is qualified with this@. The field is initialised at construction,
            // so it already exists here, and assigning calls triggers notifyDataSetChanged.
            this@CallGroupActivity.adapter.calls = calls
            adapter = this@CallGroupActivity.adapter
            layoutManager = LinearLayoutManager(this@CallGroupActivity)
        }

        val contactData = ContactCache.getInstance(this)
            .getContactData(withContactId)
        // When the contact is not in the cache, the avatar, title and toolbar click handler are
        // all left unset.
        contactData?.let {
            binding.avatar.loadForInitials(
                contactData.avatarPreview,
                contactData.displayName,
                contactData.id
            )
            binding.titleText.text = it.displayName

            // Opens the profile screen that fits the contact's kind. Any other contact type
            // ignores the click.
            binding.toolbar.setOnClickListener {
                when (contactData.type) {
                    ContactData.Type.SIP ->
                        SipContactProfileActivity.start(this, contactData.id)
                    ContactData.Type.VIPNET_LOCAL,
                    ContactData.Type.VIPNET_EXTERNAL ->
                        UserProfileActivity.intent(this).id(contactData.id).start()
                    else -> {}
                }
            }
        }

        // Both managers must be assigned here, because onResume and sendCall use rxContactManager
        // without any check.
        RxCore.getInstance(this@CallGroupActivity).also { rxCore ->
            rxChatManager = rxCore.rxChatManager
            rxContactManager = rxCore.rxContactManager
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.call_group_menu, menu)
        callMenuItem = menu.findItem(R.id.call)
        videoCallMenuItem = menu.findItem(R.id.video_call)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.call -> {
                // A false result places the call at once. Otherwise the call waits for
                // onRequestPermissionsResult with the same request code.
                if (!requestMicPermission(REQUEST_CODE_MIC_PERMISSION))
                    sendCall(false)
                true
            }
            R.id.video_call -> {
                if (!requestCameraAndMicPermissions(REQUEST_CODE_CAM_AND_MIC_PERMISSION))
                    sendCall(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array means the request was interrupted, so it does not count as
        // granted.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // The request code decides between video and voice. If any permission is denied, no call
        // is made.
        if (requestCode == REQUEST_CODE_CAM_AND_MIC_PERMISSION && granted) {
            sendCall(true)
        } else if (requestCode == REQUEST_CODE_MIC_PERMISSION && granted) {
            sendCall(false)
        }
    }

    override fun onResume() {
        super.onResume()

        // Both streams go into one CompositeDisposable so that onPause disposes them together. The
        // status stream first emits the status from a one-time contact fetch, then concatWith
        // appends the live status changes, so the subtitle is filled at once and kept current
        // after that. The second stream pushes each availability value into chatFeatureAvailable,
        // which shows or hides the call items.
        subscription = CompositeDisposable(
            rxContactManager.contact(withContactId, arrayOf(PropertyType.STATUS, PropertyType.TYPE))
                .map { it.status }
                .toObservable()
                .concatWith(rxContactManager.contactStatuses(withContactId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status ->
                    when (status) {
                        // Only AVAILABLE and BUSY get a subtitle. For example, AVAILABLE shows the
                        // online text, while any other status, or null, hides the subtitle with
                        // GONE.
                        ContactStatus.AVAILABLE -> R.string.online
                        ContactStatus.BUSY -> R.string.busy
                        else -> null
                    }?.let {
                        binding.subtitleText.setText(it)
                        binding.subtitleText.visibility = View.VISIBLE
                    } ?: run {
                        binding.subtitleText.visibility = View.GONE
                    }
                },
            DstInfo.getInstance(this).chatFeatureAvailability()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { chatAvailable -> chatFeatureAvailable = chatAvailable }
        )
    }

    override fun onPause() {
        // Disposing here stops status and availability updates from touching the views while the
        // screen is paused.
        subscription.dispose()
        super.onPause()
    }

    /**
     * First loads only the contact's TYPE on the io scheduler. A CONTACT gets a P2P chat and a
     * regular call, and a SIP contact gets an EXTERNAL chat and a SIP call that checks
     * registration. Any other type throws, and so do failures from the fetch or the chat creation.
     * All of these reach the error callback on the main thread, which logs the error and shows a
     * toast.
     */
    private fun sendCall(withVideo: Boolean) {
        rxContactManager.contact(withContactId, arrayOf(PropertyType.TYPE)).subscribeOn(Schedulers.io())
            .flatMapCompletable { contact ->
                when (contact.type) {
                    ContactType.CONTACT ->
                        rxChatManager.create(ChatType.P2P, withContactId)
                            .flatMapCompletable { Completable.fromCallable { CallEntryPoint.sendCall(this, it.chatId, withVideo) } }
                    ContactType.SIP ->
                        rxChatManager.create(ChatType.EXTERNAL, withContactId)
                            .flatMapCompletable { Completable.fromCallable { SipCallSender.sendSipCallWithRegistrationCheck(this, it.chatId, withVideo, supportFragmentManager) } }
                    else -> throw RuntimeException("Unable start call with ${contact.type} contact")
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {
                L.error(it.toString(), it)
                Toast.makeText(this, R.string.alert_cannot_start_call, Toast.LENGTH_SHORT).show()
            })
    }

    companion object {
        /**
         * These two codes tell onRequestPermissionsResult which kind of call the permission
         * request was for.
         */
        private const val REQUEST_CODE_CAM_AND_MIC_PERMISSION = 64886
        private const val REQUEST_CODE_MIC_PERMISSION = 64885

        /**
         * The list is copied into an ArrayList so that putExtra stores it as a Serializable.
         * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an
         * Activity.
         */
        fun intent(context: Context, withContactId: Long, calls: List<CallItem>): Intent {
            val intent = Intent(context, CallGroupActivity::class.java)
            intent.putExtra("with_contact_id", withContactId)
            intent.putExtra("calls", ArrayList(calls))
            return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Holds the call list shown by the RecyclerView. Every assignment to calls redraws the whole
     * list through notifyDataSetChanged.
     */
    private val adapter = object : RecyclerView.Adapter<CallItemVH>() {
        var calls: List<CallItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallItemVH {
            // The item is inflated with attachToRoot set to false, because the RecyclerView
            // attaches the view itself.
            val binding = CallGroupScreenItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CallItemVH(binding)
        }

        override fun getItemCount() = calls.size

        override fun onBindViewHolder(holder: CallItemVH, position: Int) {
            // Each row is bound from the call at the same position in the current list.
            holder.bind(calls[position])
        }
    }
}
