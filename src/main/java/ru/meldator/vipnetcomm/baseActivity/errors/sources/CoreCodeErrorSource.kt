/*
 * Turns two core status streams into on/off maps over fixed sets of UI errors. Each stream has its
 * own code-to-error table; every code it emits becomes a map covering all errors of that table.
 * Both maps flow out through one merged flow, so a collector receives partial maps, each for one
 * channel only. A stream error cancels the flow with that error as cause, and stopping collection
 * disposes the subscription.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.sources

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.merge
import ru.meldator.vipnetcomm.baseActivity.errors.Error
import ru.meldator.vipnetcomm.rxwrapper.RxCore
import ru.meldator.vipnetconnectwrapper.ErrorCode

/**
 * Errors reported by the core as status codes: the application status (licence, connection
 * server, push, group chat servers, SIP transport) and the SIP server registration error. Each
 * code turns its error on and all other errors of the same channel off.
 */
class CoreCodeErrorSource(private val rxCore: RxCore) : ErrorSource {

    /**
     * 17 errors: 12 from the application status table and 5 from the SIP server table.
     */
    override val producingErrors: Set<Error>
        get() = (APP_STATUS_ERRORS.values + SIP_SERVER_ERRORS.values).toSet()

    override fun errors(): Flow<Map<Error, Boolean>> =
        merge(
            codes(rxCore.appStatuses(), APP_STATUS_ERRORS),
            codes(rxCore.rxSipServerManager.errorsInitial(), SIP_SERVER_ERRORS)
        )

    /**
     * Each collector gets its own subscription, disposed in awaitClose.
     */
    private fun codes(statuses: Observable<ErrorCode>, mapping: Map<ErrorCode, Error>) =
        callbackFlow<Map<Error, Boolean>> {
            val disposable = statuses.subscribe(
                Consumer { code: ErrorCode ->
                    val current = mapping[code]
                    // For example, PUSH_SERVER_DUPLICATE gives a map of all 12 application status
                    // errors with only PUSH_SERVER_DUPLICATE true; a code missing from the table
                    // gives all 12 false. trySend does not suspend, and it drops the map when the
                    // flow's buffer is full.
                    trySend(mapping.values.associateWith { it == current })
                },
                Consumer { t: Throwable ->
                    cancel(t.toString(), t)
                }
            )
            awaitClose { disposable.dispose() }
        }

    companion object {
        /**
         * Several push and group chat codes map to errors of the same name;
         * UNABLE_TO_CREATE_TRANSPORT maps to the SIP port error.
         */
        private val APP_STATUS_ERRORS = mapOf(
            ErrorCode.APP_LICENSE_EXPIRED to Error.LICENSE_EXPIRED,
            ErrorCode.APP_LICENSE_WITHOUT_CONNECT to Error.LICENSE_WITHOUT_CONNECT,
            ErrorCode.APP_LICENSE_NOT_AVAILABLE to Error.LICENSE_NOT_AVAILABLE,
            ErrorCode.UNABLE_TO_CREATE_TRANSPORT to Error.SIP_PORT_ALREADY_BINDED,
            ErrorCode.VIPNET_CONNECTION_ERROR to Error.CONNECTION_SERVER_UNREACHABLE,
            ErrorCode.PUSH_SERVER_NODE_NOT_FOUND to Error.PUSH_SERVER_NOT_FOUND,
            ErrorCode.PUSH_SERVER_DUPLICATE to Error.PUSH_SERVER_DUPLICATE,
            ErrorCode.PUSH_SERVER_REGISTRATION_ERROR to Error.PUSH_SERVER_REGISTRATION_ERROR,
            ErrorCode.PUSH_SERVER_CONNECT_TIMEOUT to Error.PUSH_SERVER_CONNECT_TIMEOUT,
            ErrorCode.GROUP_CHAT_SERVER_DUPLICATE to Error.GROUP_CHAT_SERVER_DUPLICATE,
            ErrorCode.GROUP_CHAT_SERVER_REGISTRATION_ERROR to Error.GROUP_CHAT_SERVER_REGISTRATION_ERROR,
            ErrorCode.GROUP_CHAT_SERVER_UNAVAILABLE to Error.GROUP_CHAT_SERVER_UNAVAILABLE
        )

        private val SIP_SERVER_ERRORS = mapOf(
            ErrorCode.SIP_SERVER_UNAVAILABLE_ERROR to Error.SIP_SERVER_UNAVAILABLE,
            ErrorCode.SIP_SERVER_NO_SUCH_USER_ERROR to Error.SIP_SERVER_NO_SUCH_USER,
            ErrorCode.SIP_SERVER_REGISTRATION_ERROR to Error.SIP_SERVER_REGISTRATION_ERROR,
            ErrorCode.SIP_SERVER_USER_CONFLICT_ERROR to Error.SIP_SERVER_USER_CONFLICT,
            ErrorCode.SIP_SERVER_INTERNAL_ERROR to Error.SIP_SERVER_INTERNAL
        )
    }
}
