/*
 * Converts between a small HTML-like markup and Android spans. fromTags escapes every tag outside
 * the known set, parses the rest with Jsoup and walks the node tree, appending text and setting a
 * Connect span over each known element. toTags goes the other way, reading the Connect spans off a
 * Spanned. replaceByConnectSpans turns platform style spans into Connect spans so that toTags can
 * see them, and replaceByExportedSpans turns links and mentions back into platform spans. Mention
 * text is not stored in the markup; fromTags gets it from the supplied provider.
 */
package ru.meldator.vipnetcomm.markup_text

import android.graphics.Typeface
import android.text.ParcelableSpan
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

import java.util.regex.Pattern

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ConnectSpansParser {
    private val L: Logger = LoggerFactory.getLogger(ConnectSpansParser::class.java.simpleName)

    /**
     * Group 1 takes the name of an opening or self-closing tag. A closing tag fails the first
     * branch, because "/" is not a word character, so its name lands in group 2: "<mention
     * id="1A"/>" gives group 1 "mention", and "</b>" gives group 2 "b".
     */
    private val tagPattern = Pattern.compile("<(\\w+).*?>|</(.*?)>")

    private const val  groupNumberStartTagName = 1
    private const val  groupNumberEndTagName = 2

    /**
     * Copies input to out, HTML-escaping each tag that is not a KnownTag, so Jsoup keeps it as
     * literal text: "<x>" becomes "&lt;x&gt;".
     */
    private fun escapeUnknownTags(input: CharSequence, out: StringBuilder) {
        val matcher = tagPattern.matcher(input)
        var previousEnd = 0

        while (matcher.find()) {
            // Все символы от предыдущего тега или начал строки до начала текущего
            out.append(input.subSequence(previousEnd, matcher.start()))

            val rawTag = input.subSequence(matcher.start(), matcher.end())
            val startTag = matcher.group(groupNumberStartTagName)
            val endTag = matcher.group(groupNumberEndTagName)

            // Only one group is non-null in each match, so checking both against every known name
            // decides the tag.
            val isUnknown = KnownTag.values().none { it.tagName == startTag || it.tagName == endTag }
            if (isUnknown) {
                val escaped = TextUtils.htmlEncode(rawTag.toString())
                out.append(escaped)
            } else {
                out.append(rawTag)
            }

            previousEnd = matcher.end()
        }
        // Appends the text after the last tag, or the whole input when no tag matched.
        out.append(input.subSequence(previousEnd, input.length))
    }

    private enum class KnownTag(val tagName: String) {
        B("b"), I("i"), U("u"), STRIKE("strike"), A("a"), MENTION("mention")
    }

    /**
     * Builds styled text from markup; info supplies the display text and color for mentions.
     * Unknown tags were escaped before parsing, so Jsoup decodes them back into plain text nodes
     * and they show up literally.
     */
    fun fromTags(input: CharSequence, info: MentionSpanConstructInfo): SpannableStringBuilder {
        val withEscapedUnknownTags = StringBuilder()
        escapeUnknownTags(input, withEscapedUnknownTags)

        val root = Jsoup.parseBodyFragment(withEscapedUnknownTags.toString()).body()
        val out = SpannableStringBuilder()
        out.withNodes(root.childNodes(), info)
        return out
    }

    /**
     * Appends one element's content and covers it with the matching span. A mention does not use
     * its children; it appends the provider's text for the hex id instead, so id="1A" looks up
     * contact 26. An element that gets no span is appended as its raw outer HTML, whether its tag
     * is unknown or it is a mention whose id is missing or not hex.
     */
    private fun SpannableStringBuilder.withElement(element: Element, info: MentionSpanConstructInfo) {
        val tag: KnownTag? = KnownTag.values().firstOrNull { it.tagName == element.tagName() }
        var span: ConnectSpan? = null
        var bypassWithText: String? = null

        when (tag) {
            null -> Unit
            KnownTag.B -> span = ConnectBold()
            KnownTag.I -> span = ConnectItalic()
            KnownTag.U -> span = ConnectUnderline()
            KnownTag.STRIKE -> span = ConnectStrikethrough()
            KnownTag.A -> {
                val url = element.attr("href")
                span = ConnectLink.fromEncodedUrl(url)
            }
            KnownTag.MENTION -> {
                val id = element.attr("id").toLongOrNull(radix = 16)
                if (id != null) {
                    bypassWithText = info.mentionTextProvider(id)
                    span = ConnectMentionSpan(id, info.mentionColor)

                }
            }
        }

        if (span != null) {
            // start is read before anything is appended, so the span covers exactly what this
            // element added; nested elements set their own spans inside that range first.
            val start = length
            if (bypassWithText != null) {
                append(bypassWithText)
            } else {
                withNodes(element.childNodes(), info)
            }
            setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            append(element.outerHtml())
        }
    }

    /**
     * Text nodes add their decoded text and elements recurse; other kinds of node, such as
     * comments, are skipped.
     */
    private fun SpannableStringBuilder.withNodes(nodes: List<Node>, info: MentionSpanConstructInfo) {
        nodes.forEach {
            when (it) {
                is TextNode -> append(it.wholeText)
                is Element -> withElement(it, info)
                else -> return@forEach
            }
        }
    }

    /**
     * Removes every span in text. A bold or italic style, underline, strikethrough or URL span is
     * first replaced by the matching Connect span over the same range. Any other span, including a
     * bold-italic style, is dropped.
     */
    fun replaceByConnectSpans(text: Spannable) = text.run {
        this.getSpans(0, length, Any::class.java).forEach {
            val span: ConnectSpan? = when {
                it is android.text.style.StyleSpan && it.style == Typeface.BOLD -> ConnectBold()
                it is android.text.style.StyleSpan && it.style == Typeface.ITALIC -> ConnectItalic()
                it is UnderlineSpan -> ConnectUnderline()
                it is StrikethroughSpan -> ConnectStrikethrough()
                // URLSpan already holds the plain url, so no decoding is done here.
                it is URLSpan -> ConnectLink.fromDecodedUrl(it.url)
                else -> null
            }
            if (span != null) setSpan(span, getSpanStart(it), getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            removeSpan(it)
        }
    }

    /**
     * Swaps only links and mentions: a link becomes a URLSpan, and a mention becomes a foreground
     * color span in the default color of its color list. Other Connect spans stay in place.
     */
    fun replaceByExportedSpans(text: Spannable) = text.run {
        getSpans(0, length, ConnectSpan::class.java).forEach {
            val span: ParcelableSpan? = when (it) {
                is ConnectLink -> URLSpan(it.url)
                is ConnectMentionSpan -> ForegroundColorSpan(it.textColor.defaultColor)
                else -> return@forEach
            }
            if (span != null) {
                setSpan(span, getSpanStart(it), getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                removeSpan(it)
            }

        }
    }

    /**
     * Each run between span transitions (a mention is kept as one run) is escaped, then wrapped
     * by every span covering it, so spans are reopened per run: bold over "ab" with italic over
     * "b" gives "<b>a</b>" then "b" inside both tags.
     */
    fun toTags(text: Spanned): String = text.run {
        val sb = StringBuilder()
        var i = 0
        while (i < length) {
            var next = nextSpanTransition(i, length, ConnectSpan::class.java)
            // A mention is emitted as one run, even where other spans start or end inside it.
            getSpans(i, next, ConnectMentionSpan::class.java).forEach { next = maxOf(next, getSpanEnd(it)) }
            val spans = getSpans(i, next, ConnectSpan::class.java)

            // The stable sort puts mentions first. Their tag ignores its text, so it ends up
            // innermost and the other spans wrap it: bold over mention 26 gives "<b><mention
            // id="1A"/></b>".
            val sorted = spans.sortedBy { it !is ConnectMentionSpan }

            // Escaping comes before wrapping, so a literal "<" typed by the user is not read back
            // as a tag by fromTags.
            var inner = TextUtils.htmlEncode(subSequence(i, next).toString())
            sorted.forEach {
                inner = it.getTaggedText(inner)
            }
            sb.append(inner)
            i = next
        }
        sb.toString()
    }
}
