/*
 * Drives the calls tab and the SIP screens end to end from a started app, with real activities
 * under Robolectric and await polling for asynchronous results. Each test starts the app through
 * RunningApp.start and turns off the connection service for CallService. Peers ring, or a SIP
 * server is added and an account registered, either through the settings screen or directly on the
 * core's SIP manager. assertSipCallTo matches the extras of the started call service against the
 * chat, contact and call the core holds.
 */
package ru.meldator.vipnetcomm.tabs.calls

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.view.menu.ContextMenuBuilder
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.meldator.vipnet.client.ViPNetClientApi
import ru.meldator.vipnetcomm.JobsApp
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.permissions.RequestPermissionActivity
import ru.meldator.vipnetcomm.application.VipNetApp
import ru.meldator.vipnetcomm.call.RunningApp
import ru.meldator.vipnetcomm.call.RunningApp.BORIS
import ru.meldator.vipnetcomm.JobsApp.await
import ru.meldator.vipnetcomm.JobsApp.tap
import ru.meldator.vipnetcomm.call.service.CallService
import ru.meldator.vipnetcomm.main.MainActivity
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.sip_contact_book.SipContactsRepository
import ru.meldator.vipnetcomm.sip_settings.SipSettingsActivity
import ru.meldator.vipnetcomm.sip_settings.SipSettingsData
import ru.meldator.vipnetcomm.sip_settings.toSipServerProperties
import ru.meldator.vipnetcomm.tabs.calls.dialer.DialerActivity
import ru.meldator.vipnetcomm.tabs.calls.group.CallGroupActivity
import ru.meldator.vipnetcomm.tabs.calls.list.CallItemAdapter
import ru.meldator.vipnetcomm.tabs.calls.sip_phonebook.PhonebookActivity
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.sipServerManager.RegistrationStatus
import standin.HostApp
import standin.core.CallPeer
import standin.core.Calls
import standin.core.Network

/** The calls tab (D7), SIP settings (D8), the SIP dialer and phone book (D9), from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class CallsTabJobsTest {
    private lateinit var app: VipNetApp
    /**
     * The node id of a second peer next to BORIS, so the history holds groups from two contacts.
     */
    private val vera = 0x1A0E000CL

    @Before
    fun setUp() {
        app = RunningApp.start()
        // Set before every test, ahead of any call placed here.
        CallService.initUseConnectionService(false)
    }

    /**
     * The peer rings and hangs up without an answer, which leaves a missed call in the history.
     */
    private fun missedCall(peer: Long) = CallPeer.of(peer).run { ring(false); hangUp() }

    @Test
    fun d7HistoryIsGroupedOpensTheGroupAndDeletes() {
        // The observer subscribes before the calls, so it counts every new event the three calls
        // deliver.
        val delivered = RxCore.getInstance(app).rxChatManager.newEvents().test()
        repeat(2) { missedCall(BORIS) }
        missedCall(vera)
        await { delivered.values().size >= 3 } // the history is there before the tab opens
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.calls
        // Two rows: VERA's single call and BORIS's two calls grouped together. The assertion shows
        // VERA's newer call comes first.
        val list = await { main.findViewById<RecyclerView>(R.id.callList)?.takeIf { it.adapter?.itemCount == 2 } }
        assertEquals(listOf(1, 2), (list.adapter as CallItemAdapter).callItems.map { it.calls.size })

        tap(await { list.findViewHolderForAdapterPosition(1) }.itemView)
        // The row tap recorded a start of CallGroupActivity, and that intent builds the group
        // screen with Boris's two calls.
        val group = Robolectric.buildActivity(CallGroupActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(2, group.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        assertEquals("Boris Orlov", group.findViewById<TextView>(R.id.titleText).text.toString())

        // A context menu is built by hand for the row. Its first item deletes Boris's group, which
        // leaves only VERA's row.
        val menu = ContextMenuBuilder(main)
        list.findViewHolderForAdapterPosition(1)!!.itemView.createContextMenu(menu)
        menu.performItemAction(menu.getItem(0), 0) // delete
        await { list.adapter!!.itemCount == 1 }
        assertEquals(vera, (list.adapter as CallItemAdapter).callItems[0].contactId)
    }

    @Test
    fun d8SipAccountIsSavedRegistersAndIsDeleted() {
        Network.addSipServer("sip.example.org", "1001", "secret")
        JobsApp.offMain { ViPNetClientApi.from(app).use { it.stopVpn().code } } // the server is out of reach until the VPN is on
        // While the network is still up, the save below could register at once, and the error
        // subtitle would never show.
        await { !Network.isUp() }
        val screen = saveSipAccount("secret")
        // With the VPN off the first registration fails. Turning the VPN on lets the same saved
        // account register without saving again.
        await { screen.subtitleView.text == app.getString(R.string.sip_settings_account_registration_error) }
        JobsApp.vpnOn()
        await { screen.subtitleView.text == app.getString(R.string.sip_settings_account_registered) }
        val sip = RxCore.getInstance(app).core().sipServerManager
        assertEquals("sip.example.org", sip.getSipServerProperties().registrarServer.domain)

        // Deleting asks for confirmation. The positive button confirms, and the account ends
        // unregistered with an empty registrar domain.
        shadowOf(screen).clickMenuItem(R.id.delete)
        await { ShadowDialog.getLatestDialog() as? AlertDialog }
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        await { sip.getCurrentSipServerStatus() == RegistrationStatus.UNREGISTERED }
        assertEquals("", sip.getSipServerProperties().registrarServer.domain)
    }

    /**
     * Server and login match the values given to Network.addSipServer and only the password
     * varies, so a different password makes the server refuse.
     */
    private fun saveSipAccount(password: String): SipSettingsActivity {
        val screen = Robolectric.buildActivity(SipSettingsActivity::class.java).setup().get()
        // The server field is awaited before typing, since the form may fill in after the screen's
        // setup.
        await { screen.findViewById<View>(R.id.serverText) }
        screen.findViewById<EditText>(R.id.serverText).setText("sip.example.org")
        screen.findViewById<EditText>(R.id.loginText).setText("1001")
        screen.findViewById<EditText>(R.id.passwordText).setText(password)
        tap(screen.findViewById<View>(R.id.saveButton))
        return screen
    }

    @Test
    fun aSipAccountTheServerRefusesShowsTheRegistrationError() {
        Network.addSipServer("sip.example.org", "1001", "secret")
        // The server knows the password secret, so wrong is refused and the status settles on
        // ERROR.
        val screen = saveSipAccount("wrong")
        await { screen.subtitleView.text == app.getString(R.string.sip_settings_account_registration_error) }
        assertEquals(RegistrationStatus.ERROR, RxCore.getInstance(app).core().sipServerManager.getCurrentSipServerStatus())
    }

    @Test
    fun d9DialerAndPhonebookPlaceSipCalls() {
        Network.addSipServer("sip.example.org", "1001", "secret")
        val sip = RxCore.getInstance(app).core().sipServerManager
        // The account is enabled and configured directly on the core's SIP manager, skipping the
        // settings screen. Calls wait for REGISTERED.
        sip.setAccountEnabled(true)
        sip.setSipServerProperties(SipSettingsData("sip.example.org", "1001", "secret").toSipServerProperties())
        await { sip.getCurrentSipServerStatus() == RegistrationStatus.REGISTERED }

        // the dialer: a typed number is called in an external chat
        val dialer = Robolectric.buildActivity(DialerActivity::class.java).setup().get()
        dialer.findViewById<EditText>(R.id.sipNumber).setText("4242")
        tap(dialer.findViewById<View>(R.id.buttonCall))
        // The call passes through RequestPermissionActivity first, so that start is checked before
        // the call service start.
        RunningApp.started(RequestPermissionActivity::class.java)
        assertSipCallTo("4242")

        // the phone book: synchronised from the VPN client's shared sip.contacts, then loaded from a file in debug settings, its unknown fields skipped
        val book = Robolectric.buildActivity(PhonebookActivity::class.java).setup().get()
        // Three entries come first. Loading the file replaces them with its two, so the count
        // drops to 2.
        val list = await { book.findViewById<RecyclerView>(R.id.item_list).takeIf { it.adapter!!.itemCount == 3 } }
        val file = File(app.filesDir, "book.json").apply { writeText("""[{"name":"Lab","sipId":"777","note":"lab phone"},{"name":"Desk","sipId":"200"}]""") }
        Thread { SipContactsRepository.syncFromFile(app, Uri.fromFile(file)) }.apply { start(); join() } // off the main thread, as debug settings does
        await { list.adapter!!.itemCount == 2 }
        // Lab sits at position 1 although it is first in the file, so the list does not keep the
        // file's order.
        val lab = await { list.findViewHolderForAdapterPosition(1) }.itemView
        assertEquals("Lab", lab.findViewById<TextView>(R.id.name).text.toString())
        tap(lab.findViewById<View>(R.id.audio_call))
        RunningApp.started(RequestPermissionActivity::class.java)
        assertSipCallTo("777")
    }

    /**
     * Reads the chat_id and call_id extras of the last started CallService, with -1 when missing.
     * Then it checks three things: the chat is external, its only member is the contact stored for
     * the number, and it is the chat of the recorded call.
     */
    private fun assertSipCallTo(number: String) {
        val start = RunningApp.startedService(CallService::class.java)
        val chat = RxCore.getInstance(app).core().chatManager.getChat(start.getLongExtra("chat_id", -1))!!
        assertEquals(ChatType.EXTERNAL, chat.type)
        val contact = RxCore.getInstance(app).core().contactManager.getContact(number)!!
        assertEquals(listOf(contact.id), chat.contactIds.toList())
        assertEquals(chat.chatId, Calls.get().find(start.getLongExtra("call_id", -1))!!.chatId)
    }

    @Test
    fun dialerOpensOnlyWithARegisteredSipAccount() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.calls
        val dial = await { main.findViewById<View>(R.id.dialButton) }
        tap(dial)
        // With no registered account, tapping the dial button only shows an alert.
        await { ShadowDialog.getLatestDialog()?.isShowing } // the not-registered alert
        Network.addSipServer("sip.example.org", "1001", "secret")
        val sip = RxCore.getInstance(app).core().sipServerManager
        sip.setAccountEnabled(true)
        sip.setSipServerProperties(SipSettingsData("sip.example.org", "1001", "secret").toSipServerProperties())
        await { sip.getCurrentSipServerStatus() == RegistrationStatus.REGISTERED }
        // The button becomes clickable only after registration. Then the tap opens the dialer.
        await { dial.isClickable }
        tap(dial)
        RunningApp.started(DialerActivity::class.java)
    }
}
