/*
 * Clickable span that opens its url in a viewer activity and writes itself as an "a" tag with a
 * URL-encoded href, which fromEncodedUrl decodes again when the markup is read back.
 */
package ru.meldator.vipnetcomm.markup_text

import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.style.ClickableSpan
import android.view.View

import java.net.URLDecoder
import java.net.URLEncoder

import kotlin.text.Charsets

class ConnectLink private constructor(val url: String) : ClickableSpan(), ConnectSpan {

    /**
     * Example: the url "a b" is written as the href "a+b", and fromEncodedUrl turns it back into
     * "a b".
     */
    override fun getTaggedText(text: CharSequence) =
        "<a href=\"${URLEncoder.encode(url, Charsets.UTF_8.name())}\">$text</a>"

    override fun onClick(widget: View) {
        try {
            var uri = Uri.parse(url)
            if (uri.scheme == null) {
                uri = Uri.parse("http://$url")
            }

            val context = widget.context
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            context.startActivity(intent)
        } catch (ex: Exception) {
            System.err.println(ex.toString())
        }

    }

    companion object {
        fun fromEncodedUrl(encodedUrl: String) =
            ConnectLink(try {
                URLDecoder.decode(encodedUrl, Charsets.UTF_8.name())
            } catch (ex: IllegalArgumentException) {
                encodedUrl
            })

        fun fromDecodedUrl(decodedUrl: String) = ConnectLink(decodedUrl)
    }
}
