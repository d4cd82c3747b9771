/*
 * Routes the app's calls through Android Telecom as a self-managed phone account. The companion
 * announces an incoming call or places an outgoing one, registering the account each time and
 * passing the chat and call ids as extras; Telecom then calls onCreateIncomingConnection or
 * onCreateOutgoingConnection, which read those ids back and ask the shared CallService for the
 * Connection. Exceptions from Telecom are logged and not rethrown.
 */
package ru.meldator.vipnetcomm.call.connectionservice

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import androidx.core.content.ContextCompat
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.call.service.CallService

/**
 * Self-managed Telecom path of the calls: a call is announced to Telecom here, and Telecom asks
 * back for its [Connection], which the running [CallService] creates.
 */
class ConnectConnectionService : ConnectionService() {

    companion object {
        private val L = LoggerFactory.getLogger(ConnectConnectionService::class.java.simpleName)

        private const val ACCOUNT_ID = "connect_calls"
        /**
         * The same scheme is declared by the account and used by callUri.
         */
        private const val URI_SCHEME = "connect"
        private const val EXTRA_CHAT_ID = "chat_id"
        private const val EXTRA_CALL_ID = "call_id"

        fun onIncomingCall(context: Context, chatId: Long, callId: Long) {
            L.debug("on incoming call { $chatId, $callId }")
            val telecomManager = telecomManager(context) ?: return
            val extras = Bundle().apply {
                // Telecom hands these extras back in the ConnectionRequest of
                // onCreateIncomingConnection, where createConnection reads the two ids.
                putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, callUri(chatId))
                putLong(EXTRA_CHAT_ID, chatId)
                putLong(EXTRA_CALL_ID, callId)
            }
            try {
                telecomManager.addNewIncomingCall(registerAccount(context, telecomManager), extras)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }

        fun onOutgoingCall(context: Context, chatId: Long, callId: Long) {
            L.debug("on outgoing call { $chatId, $callId }")
            val telecomManager = telecomManager(context) ?: return
            // For placeCall the ids go inside EXTRA_OUTGOING_CALL_EXTRAS, which Telecom passes on
            // as the request extras of the outgoing connection.
            val callExtras = Bundle().apply {
                putLong(EXTRA_CHAT_ID, chatId)
                putLong(EXTRA_CALL_ID, callId)
            }
            val extras = Bundle().apply {
                putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, registerAccount(context, telecomManager))
                putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, callExtras)
            }
            try {
                telecomManager.placeCall(callUri(chatId), extras)
            } catch (ex: Throwable) {
                L.error(ex.toString(), ex)
            }
        }

        /**
         * A missing Telecom service is logged and yields null, which makes both announcing methods
         * return early.
         */
        private fun telecomManager(context: Context): TelecomManager? =
            ContextCompat.getSystemService(context, TelecomManager::class.java)
                ?: null.also { L.error("no telecom manager") }

        /**
         * Example: chat id 42 gives the URI connect:42.
         */
        private fun callUri(chatId: Long): Uri = Uri.fromParts(URI_SCHEME, chatId.toString(), null)

        /**
         * Registers the account on every call; registering the same handle again updates it. The
         * handle is built from this service and ACCOUNT_ID, so it is the same each time.
         */
        private fun registerAccount(context: Context, telecomManager: TelecomManager): PhoneAccountHandle {
            val handle = PhoneAccountHandle(ComponentName(context, ConnectConnectionService::class.java), ACCOUNT_ID)
            val account = PhoneAccount.builder(handle, context.getString(R.string.application_name))
                .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                .addSupportedUriScheme(URI_SCHEME)
                .build()
            telecomManager.registerPhoneAccount(account)
            return handle
        }

        private fun createConnection(request: ConnectionRequest?): Connection {
            val extras = request?.extras
            // A missing request or id becomes -1; the ids are passed on to CallService as they
            // are.
            val chatId = extras?.getLong(EXTRA_CHAT_ID, -1) ?: -1
            val callId = extras?.getLong(EXTRA_CALL_ID, -1) ?: -1
            L.debug("create connection { $chatId, $callId }")
            // When no CallService is running, or it returns null, Telecom gets a failed connection
            // with cause ERROR.
            return CallService.shared?.createConnection(chatId, callId)
                ?: Connection.createFailedConnection(DisconnectCause(DisconnectCause.ERROR))
        }
    }

    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection = createConnection(request)

    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection = createConnection(request)

    override fun onCreateIncomingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        // Telecom could not create the connection; only a log entry is written.
        L.error("create incoming connection failed")
    }

    override fun onCreateOutgoingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        L.error("create outgoing connection failed")
    }
}
