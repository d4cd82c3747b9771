/*
 * Shows a paste menu item for the message field that can offer a clipboard file in place of text,
 * and carries out the paste. Both fillMenu and onMenuActionClicked read the primary clip on their
 * own and ask getPasteFileUri for a file. That uri comes from the clip's first item, and only when
 * file transfer is enabled and a stream on it opens. With a uri, the item is titled with the file
 * name and a click hands the uri to onPasteUri. Otherwise the first item is pasted as styled text
 * over the selection.
 */
package ru.meldator.vipnetcomm.chats.messages.edit_message_field

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.core.content.ContextCompat
import kotlin.math.max
import kotlin.math.min
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.markup_text.ConnectSpansParser
import ru.meldator.vipnetcomm.ui_common.files.getFileInfo

object PasteInMessageFieldMenu {

    private val pasteItemId = android.R.id.paste

    /**
     * File names longer than this are shortened to their first and last five characters.
     */
    private const val maxFileNameLengthInTitle = 10

    private val logger = LoggerFactory.getLogger(this::class.java.simpleName)

    /**
     * Returns true when the menu was changed or a listener was attached, and false when there is
     * nothing to show.
     */
    fun fillMenu(
        context: Context,
        menu: Menu,
        hasFileTransferFeature: Boolean,
        clickListener: MenuItem.OnMenuItemClickListener? = null,
    ): Boolean {

        val clipboard = ContextCompat.getSystemService(context, ClipboardManager::class.java)

        getPasteFileUri(context, clipboard?.primaryClip, hasFileTransferFeature)?.let { fileUri ->
            try {
                val fileName = context.contentResolver.getFileInfo(fileUri).name

                val truncatedFileName = if (fileName.length > maxFileNameLengthInTitle) {
                    // For example, "holiday_photo.jpg" (17 characters) becomes "holid…o.jpg".
                    fileName.subSequence(0, 5).toString() + '\u2026' + fileName.subSequence(fileName.length - 5, fileName.length)
                } else {
                    fileName
                }

                val pasteMenuTitle = context.getString(android.R.string.paste) + " \"" + truncatedFileName + "\""

                val pasteMenuItem = menu.run {
                    // An existing paste item is reused and enabled; otherwise one is added at
                    // order 0 and then looked up again so a listener can be set on it.
                    findItem(pasteItemId)?.apply {
                        title = pasteMenuTitle
                        isEnabled = true
                    } ?: run {
                        add(0, pasteItemId, 0, pasteMenuTitle)
                        findItem(pasteItemId)
                    }
                }

                if (clickListener != null) {
                    pasteMenuItem?.setOnMenuItemClickListener(clickListener)
                }

                return true
            } catch (ex: Exception) {
                // Failing to read the file info is logged, and the code falls through to the plain
                // paste-item path below.
                logger.error(ex.toString(), ex)
            }
        }

        // With no file to offer, true is returned only when a listener was attached to an existing
        // paste item.
        if (clickListener != null) {
            menu.findItem(pasteItemId)?.let {
                it.setOnMenuItemClickListener(clickListener)
                return true
            }
        }
        return false
    }

    /**
     * Returns true only for the paste id, after the file or text paste is done; other ids return
     * false untouched.
     */
    fun onMenuActionClicked
                (editText: EditText,
                 itemId: Int,
                 hasFileTransferFeature: Boolean,
                 onPasteUri: (Uri) -> Unit
    ): Boolean {

        return when (itemId) {
            pasteItemId -> {
                val context = editText.context
                val clipData = ContextCompat.getSystemService(context, ClipboardManager::class.java)?.primaryClip

                val fileUri = getPasteFileUri(context, clipData, hasFileTransferFeature)
                if (fileUri != null) {
                    onPasteUri(fileUri)
                } else {
                    pasteText(editText, clipData)
                }
                true
            }
            else -> {
                false
            }
        }

    }

    private fun pasteText(
        editText: EditText,
        clipData: ClipData?
    ) {
        clipData?.let { clip ->
            clip
                .takeIf { it.itemCount > 0 }
                ?.let { item ->
                    item.getItemAt(0)?.let {

                        // coerceToStyledText turns the item's text, HTML, uri or intent into a
                        // CharSequence and keeps its styling spans.
                        var read = it.coerceToStyledText(editText.context)

                        if (read is Spannable) {
                            ConnectSpansParser.replaceByConnectSpans(read)
                        }
                        else if (read is Spanned) {
                            // Spanned text is immutable, so spans are replaced on a copy
                            val spannable = SpannableString(read)
                            ConnectSpansParser.replaceByConnectSpans(spannable)

                            read = spannable
                        }


                        var selectionStart = editText.selectionStart
                        var selectionEnd = editText.selectionEnd


                        // selectionStart and selectionEnd are -1 when the field has no cursor, so
                        // the text then goes in at position 0.
                        if (selectionEnd < 0) selectionEnd = 0
                        if (selectionStart < 0) selectionStart = 0

                        // The selection can run backwards, with the anchor after the cursor, so
                        // the bounds are ordered before replacing.
                        val min = min(selectionStart, selectionEnd)
                        val max = max(selectionStart, selectionEnd)

                        val _editable = editText.text

                        // Collapsing the cursor to the end of the range makes it land after the
                        // inserted text once the replace is done.
                        Selection.setSelection(_editable, max)
                        _editable.replace(min, max, read)
                    }
                }
        }
    }

    private fun getPasteFileUri(
        context: Context,
        clipData: ClipData?,
        hasFileTransferFeature: Boolean
    ): Uri? {
        return when {
            // When file transfer is off, null is always returned, so every paste falls back to
            // text.
            hasFileTransferFeature ->
                clipData?.run { if(itemCount > 0) this else null }
                    ?.getItemAt(0)
                    ?.uri
                    ?.takeIf {
                        // The uri is accepted unless opening a stream on it fails
                        runCatching {
                            // The stream is opened and closed at once only to check that the uri
                            // can be read; a null stream still counts as readable.
                            context.contentResolver.openInputStream(it)?.use { }
                            true
                        }
                        .getOrElse {
                            logger.debug("Can't open stream on uri")
                            false
                        }
                    }

            else -> null.also {
                logger.debug("no file transfer feature on paste uri")
            }
        }
    }

}
