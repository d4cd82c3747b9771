/*
 * A dialer screen where the user builds a SIP number with an on-screen keypad, by pasting or from
 * a phonebook, then places a voice or video call. onCreate wires up the number field, keypad,
 * phonebook button and call buttons. The field accepts only digits, '+', '*' and '#': an input
 * filter strips everything else, and paste is hidden when the clipboard holds none of them.
 * Calling looks up a contact for the number and creates an external chat on an IO thread, then
 * passes the chat id to SipCallSender on the main thread and leaves the screen. Tablets get a
 * floating window; other devices are locked to portrait.
 */
package ru.meldator.vipnetcomm.tabs.calls.dialer

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.activity_requests.withActivityResult
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.call.sip.SipCallSender
import ru.meldator.vipnetcomm.databinding.ActivityDialerBinding
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetcomm.sip_contact_book.SipContactsRepository
import ru.meldator.vipnetcomm.tabs.calls.sip_phonebook.PhonebookActivity
import ru.meldator.vipnetcomm.ui_common.configurations.isTabletDevice
import ru.meldator.vipnetcomm.ui_common.configurations.setupFloatingSize
import ru.meldator.vipnetconnectwrapper.chatManager.ChatInfo
import ru.meldator.vipnetconnectwrapper.chatManager.ChatType
import ru.meldator.vipnetconnectwrapper.contactManager.ContactInfo

class DialerActivity : BaseActivity() {
    companion object {
        private val L: Logger = LoggerFactory.getLogger(DialerActivity::class.java)

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be launched from a non-Activity context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DialerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * The single character rule shared by the input filter and the paste-availability check.
         */
        private fun Char.isCompatibleToPaste(): Boolean {
            return isDigit() || this == '+' || this == '*' || this == '#'
        }
    }

    private lateinit var binding: ActivityDialerBinding

    /**
     * Set once in onCreate from isTabletDevice; it decides both the portrait lock and the floating
     * window sizing.
     */
    private var isFloating: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isFloating = isTabletDevice()
        if (!isFloating) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        binding = ActivityDialerBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        binding.backButton.setOnClickListener { onBackPressed() }

        initNumberField()

        initEditNumberButtons()

        initPhonebookButton()

        binding.numbers.buttonCall.setOnClickListener {
            // Voice calls need only the microphone; video also needs the camera; sendCall runs
            // inside the withPermissions callback.
            withPermissions(Manifest.permission.RECORD_AUDIO) {
                sendCall(false)
            }
        }

        binding.numbers.buttonVideoCall.setOnClickListener {
            withPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) {
                sendCall(true)
            }
        }


        // The hint shows only while the field is empty, so erasing the last digit brings it back.
        binding.sipNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                binding.sipNumberHint.visibility = if (s.isEmpty()) View.VISIBLE else View.GONE
            }
        })

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Floating sizing is applied once the window is attached, and only on tablets.
        if (isFloating) {
            window.setupFloatingSize()
        }
    }

    /**
     * Returns the text of the first clip item, or null when there is no clipboard service, no clip
     * or an empty clip; a non-text item also yields null.
     */
    private fun getClipText(): CharSequence? {
        val clipboard: ClipboardManager? = ContextCompat.getSystemService(this, ClipboardManager::class.java)
        val clip = clipboard?.primaryClip?.takeIf { it.itemCount > 0 }
        val item = clip?.getItemAt(0)?.text
        return item
    }

    /**
     * Paste is offered if at least one character fits, because the filter strips the rest: "tel:
     * 123" gives true, "abc" gives false.
     */
    private fun isPasteTextAvailable(): Boolean {
        val clipTextString = getClipText() // фильтр доступности вставки
        val isPasteAvailable = clipTextString?.any { it.isCompatibleToPaste() }
        return isPasteAvailable == true
    }

    private fun initNumberField() {
        with(binding.sipNumber) {
            val pasteActionModeCallback =
                object : ActionMode.Callback {
                    // Returning true keeps the system menu; onPrepareActionMode only hides paste.
                    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                        return true
                    }

                    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                        // findItem can return null when the menu has no paste entry, so the safe
                        // call skips it.
                        menu.findItem(android.R.id.paste)?.isVisible = isPasteTextAvailable()
                        return true
                    }

                    // Returning false leaves paste, copy and the other items to the default
                    // handling.
                    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                        return false
                    }

                    override fun onDestroyActionMode(mode: ActionMode) {
                    }

                }

            // The same callback serves a bare cursor and a selection, so the paste rule holds in
            // both cases.
            customInsertionActionModeCallback = pasteActionModeCallback
            customSelectionActionModeCallback = pasteActionModeCallback

            // No soft keyboard; input comes from the on-screen keypad and paste.
            showSoftInputOnFocus = false
            // += adds to the existing filters instead of replacing them.
            filters += object : InputFilter {
                override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                    // An empty insertion means a deletion, and returning null lets it through
                    // unchanged.
                    val insertion = source.subSequence(start, end) //значение вставки
                    if (insertion.isEmpty()) { // если это удаление - ничего не делаем
                        return null
                    }

                    // Keypad input is always compatible, so it takes this path unchanged.
                    val isCompatible = insertion.all { it.isCompatibleToPaste() }
                    if (isCompatible) { // если все символы допустимы, то вводим как есть
                        return null
                    }
                    // произошла "вставка" или ввод спец символов
                    // проверяем каждый символ на совместимость
                    val sb = StringBuilder()

                    // Keeps only allowed characters, so pasting "+7 (495) 123" inserts "+7495123".
                    insertion.forEach {
                        if(it.isCompatibleToPaste()) {
                            sb.append(it)
                        }
                    } // если он подходит,то добавляем его в строку

                    return sb
                }
            }
        }
    }

    private fun initEditNumberButtons() {

        fun setSymbol(button: View, symbol: Char) {
            button.setOnClickListener {
                val t = binding.sipNumber.text
                // min/max normalise a selection dragged backwards; -1 means the field has no
                // cursor.
                val selectionStart = minOf(binding.sipNumber.selectionStart, binding.sipNumber.selectionEnd)
                val selectionEnd = maxOf(binding.sipNumber.selectionStart, binding.sipNumber.selectionEnd)
                if (selectionStart != -1 && selectionEnd != -1) {
                    // With a collapsed cursor, start equals end, so this inserts at the cursor;
                    // otherwise it overwrites the selection.
                    t.replace(selectionStart, selectionEnd, symbol.toString())
                } else {
                    t.append(symbol)
                }
            }
        }

        with(binding.numbers) {
            setSymbol(key0, '0')
            setSymbol(key1, '1')
            setSymbol(key2, '2')
            setSymbol(key3, '3')
            setSymbol(key4, '4')
            setSymbol(key5, '5')
            setSymbol(key6, '6')
            setSymbol(key7, '7')
            setSymbol(key8, '8')
            setSymbol(key9, '9')
            setSymbol(keyStar, '*')
            setSymbol(keySharp, '#')
            // Long press appends '+' at the end whatever the cursor position; returning true
            // consumes the event so the '0' click does not also fire.
            key0.setOnLongClickListener {
                binding.sipNumber.append("+")
                return@setOnLongClickListener true
            }
            // In "12345" with the cursor at 3 this deletes '3', giving "1245"; a selection of 1..3
            // deletes "23"; a cursor at 0 falls to the else branch, deletes the empty range and
            // changes nothing.
            eraseButton.setOnClickListener {
                val text = binding.sipNumber.text
                if (text.isNotEmpty()) {
                    val selectionStart = minOf(binding.sipNumber.selectionStart, binding.sipNumber.selectionEnd)
                    val selectionEnd = maxOf(binding.sipNumber.selectionStart, binding.sipNumber.selectionEnd)
                    if (selectionStart != -1 && selectionEnd != -1) {
                        when {
                            selectionStart == selectionEnd && selectionStart > 0 -> {
                                // Удаляем символ перед курсором
                                text.delete(selectionStart - 1, selectionStart)
                            }

                            else -> {
                                // Удаляем выделенный текст
                                text.delete(selectionStart, selectionEnd)
                            }
                        }
                    } else {
                        // Удаляем последний символ, если курсор не установлен
                        text.delete(text.length - 1, text.length)
                    }
                }
            }
            // Clears the whole field, which also makes the text watcher show the hint again.
            eraseButton.setOnLongClickListener {
                binding.sipNumber.setText("")
                return@setOnLongClickListener true
            }
        }
    }

    private fun initPhonebookButton() {
        // The contact check runs on Default and the visibility is set on Main, so the button stays
        // hidden when the repository reports no contacts.
        lifecycleScope.launch(Dispatchers.Default) {
            val hasContactsInPhonebook = SipContactsRepository.hasContacts(this@DialerActivity)
            withContext(Dispatchers.Main) {
                binding.phonebookButton.visibility = if (hasContactsInPhonebook) View.VISIBLE else View.GONE
            }
        }
        binding.phonebookButton.setOnClickListener {
            // A RESULT_OK from the phonebook also closes the dialer.
            withActivityResult(Intent(this, PhonebookActivity::class.java)) { res ->
                if (res.resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
        }

    }

    /**
     * An empty number does nothing. The chain runs sipContact, then chat creation, then the call
     * hand-off.
     */
    internal fun sendCall(withVideo: Boolean) {
        val sipNumber = binding.sipNumber.text.toString()
        if (sipNumber.isEmpty()) return
        val rxCore = RxCore.getInstance(this)
        // A null contact or chat makes the !! throw. RxJava routes that to the error consumer,
        // which only logs it, so no call is placed and the screen stays open.
        rxCore.rxContactManager.sipContact(sipNumber)
            .subscribeOn(Schedulers.io())
            .flatMap { contact: ContactInfo? -> rxCore.rxChatManager.create(ChatType.EXTERNAL, contact!!.id) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { getChatInfo: ChatInfo? ->
                SipCallSender.sendSipCallWithRegistrationCheck(this, getChatInfo!!.chatId, withVideo, supportFragmentManager)
                // Closes the dialer only after the call has been handed off, and only on success.
                onBackPressed()
            }, Consumer { throwable: Throwable -> L.error(throwable.toString(), throwable) })
    }
}
