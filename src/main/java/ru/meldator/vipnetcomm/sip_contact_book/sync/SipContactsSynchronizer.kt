/*
 * Keeps the local contact book in step with a contacts file shared by a client app. While started,
 * each signalled client package name is handled on the computation scheduler: an empty name clears
 * the book, and any other name triggers a sync. Calling stop disposes that subscription. A sync
 * compares the shared file's timestamp with the stored one and reimports only when they differ.
 * The reimport replaces the table contents with contacts streamed from the file's JSON array.
 */
package ru.meldator.vipnetcomm.sip_contact_book.sync

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.JsonReader

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.InputStream
import java.io.InputStreamReader

import org.slf4j.LoggerFactory

import ru.meldator.vipnet.client.ViPNetClientApi
import ru.meldator.vipnetcomm.sip_contact_book.db.SipContact
import ru.meldator.vipnetcomm.sip_contact_book.db.SipContactDb

internal object SipContactsSynchronizer {
    private val L = LoggerFactory.getLogger(SipContactsSynchronizer::class.java.simpleName)

    private var syncSignals: Disposable? =  null

    fun start(context: Context) {
        synchronized(this::class) {
            // Only the application context is captured by the long-lived subscription, so no
            // shorter-lived context is kept alive by it.
            val applicationContext = context.applicationContext
            syncSignals = buildSyncSignalingClientPackageNames(context)
                .observeOn(Schedulers.computation())
                .subscribe(
                    { clientPackageName ->
                        if (clientPackageName.isEmpty())
                            clearBook(applicationContext)
                        else
                            doSync(applicationContext, clientPackageName)
                    },
                    { err ->
                        L.error(err.toString(), err)
                    })
        }
    }

    fun stop() {
        synchronized(this::class) {
            syncSignals?.dispose()
            syncSignals = null
        }
    }

    /**
     * @see [ru.meldator.vipnetcomm.sip_contact_book.SipContactsRepository.syncFromFile]
     */
    fun doDebugSyncFromFile(context: Context, uri: Uri) {
        val input = context.contentResolver.openInputStream(uri)
        if (null != input) {
            // Storing 0 as the timestamp means a later client sync with any non-zero file
            // timestamp sees a mismatch and reimports.
            doSync(SipContactDb.instance(context), input, 0)
        } else {
            L.warn("Unable open input stream from uri: $uri")
        }
    }

    internal fun doSync(context: Context, clientPackageName: String) {
        try {
            ViPNetClientApi.from(context, clientPackageName).use { client ->
                val sharedFile = client.getSharedFileInfo("sip.contacts")
                val book = SipContactDb.instance(context)
                val lastModified = book.sipContactDao().lastModified()
                // A zero timestamp is treated as the file not having arrived, so the book is
                // emptied rather than left stale; otherwise, with 1000 stored, a file stamped 1000
                // does nothing and one stamped 2000 reimports.
                if (0L == sharedFile.lastModified()) {
                    L.debug("sip contacts info file is not received.\nclear book on failed get sip contacts info file")
                    clearBook(context)
                } else if (null == lastModified || sharedFile.lastModified() != lastModified) {
                    val input = sharedFile.openInputStream(context)
                    doSync(book, input, sharedFile.lastModified())
                }
            }
        } catch (err: Exception) {
            // Failures are only logged, so neither the caller nor the signal subscription sees
            // them.
            L.error(err.toString(), err)
        }
    }

    private fun doSync(db: SipContactDb, input: InputStream, lastModified: Long) {
        synchronized(this) {
            L.debug("do sync, lastModified: $lastModified")
            // Contacts are parsed lazily while they are being inserted
            val sipBook = sequence {
                JsonReader(InputStreamReader(input, "UTF-8")).use { r ->
                    r.beginArray()
                    while (r.hasNext()) {
                        r.beginObject()
                        // Missing keys leave the field as an empty string instead of failing the
                        // contact.
                        var name = ""
                        var sipId = ""
                        while (r.hasNext()) {
                            when (r.nextName() ?: continue) {
                                "name" -> name = r.nextString()
                                "sipId" -> sipId = r.nextString()
                                else -> r.skipValue()
                            }
                        }
                        val contact = SipContact(name = name, sipId = sipId)
                        yield(contact)
                        r.endObject()
                    }
                    r.endArray()
                }
            }
            L.debug("clear book before update")
            var elapsedTime = SystemClock.elapsedRealtime()
            // Clearing happens outside the insert transaction, so if parsing fails partway the
            // inserts roll back and the book is left empty.
            db.clearAllTables()
            L.debug("clearing book completes in ${SystemClock.elapsedRealtime() - elapsedTime} ms")
            elapsedTime = SystemClock.elapsedRealtime()
            db.sipContactDao().insert(sipBook, lastModified)
            L.debug("updating book completes in ${SystemClock.elapsedRealtime() - elapsedTime} ms")
        }
    }

    internal fun clearBook(context: Context) {
        L.debug("clear book")
        // Errors are logged and swallowed, letting the signal subscription keep running.
        try {
            SipContactDb.instance(context).clearAllTables()
        } catch (err: Exception) {
            L.error(err.toString(), err)
        }
    }
}
