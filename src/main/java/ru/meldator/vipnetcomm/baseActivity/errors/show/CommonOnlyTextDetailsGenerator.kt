/*
 * Supplies a pair of string resources for each of a fixed set of license, connection, push, chat,
 * SIP and multiple-instance errors that are shown as text only, with no action. The errors this
 * generator handles are exactly the keys of one map, and the same map answers each resource
 * lookup. The two therefore stay in step: adding an entry both claims the error and gives it text.
 * Lookups for errors outside the map return null.
 */
package ru.meldator.vipnetcomm.baseActivity.errors.show

import android.content.Context
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.errors.Error

class CommonOnlyTextDetailsGenerator(context: Context) : WithoutActionDetailsGenerator(context) {

    /**
     * Each entry pairs an error with two resources in ErrorTextRes's argument order: the label
     * string first and the details or description string second. Several resource names differ
     * from their error names. For example, PUSH_SERVER_CONNECT_TIMEOUT uses the push-server-is-off
     * strings and SIP_SERVER_REGISTRATION_ERROR uses the account-settings strings, so a resource
     * cannot be found from the error name alone. mapOf keeps insertion order, and a repeated key
     * would silently keep only its last pair.
     */
    private val errorTextResMap = mapOf(
        Pair(Error.LICENSE_EXPIRED,
            ErrorTextRes(
                R.string.error_license_expired,
                R.string.error_license_expired_details
            )
        ),
        Pair(Error.LICENSE_WITHOUT_CONNECT,
            ErrorTextRes(
                R.string.error_license_without_connect,
                R.string.error_license_without_connect_details
            )
        ),
        Pair(Error.LICENSE_NOT_AVAILABLE,
            ErrorTextRes(
                R.string.error_license_not_available,
                R.string.error_license_not_available_details
            )
        ),
        Pair(Error.CONNECTION_SERVER_UNREACHABLE,
            ErrorTextRes(
                R.string.error_vipnet_network_is_off,
                R.string.error_vipnet_network_is_off_details
            )
        ),
        Pair(Error.PUSH_SERVER_NOT_FOUND,
            ErrorTextRes(
                R.string.error_push_server_node_not_found,
                R.string.error_push_server_node_not_found_details
            )
        ),
        Pair(Error.PUSH_SERVER_DUPLICATE,
            ErrorTextRes(
                R.string.error_push_server_duplicate,
                R.string.error_push_server_duplicate_details
            )
        ),
        Pair(Error.PUSH_SERVER_REGISTRATION_ERROR,
            ErrorTextRes(
                R.string.error_push_server_registration_error,
                R.string.error_push_server_registration_error_details
            )
        ),
        Pair(Error.PUSH_SERVER_CONNECT_TIMEOUT,
            ErrorTextRes(
                R.string.error_push_server_is_off,
                R.string.error_push_server_is_off_details
            )
        ),
        Pair(Error.GROUP_CHAT_SERVER_DUPLICATE,
            ErrorTextRes(
                R.string.error_chat_server_duplicate,
                R.string.error_chat_server_duplicate_details
            )
        ),
        Pair(Error.GROUP_CHAT_SERVER_REGISTRATION_ERROR,
            ErrorTextRes(
                R.string.error_chat_server_registration_error,
                R.string.error_chat_server_registration_error_details
            )
        ),
        Pair(Error.GROUP_CHAT_SERVER_UNAVAILABLE,
            ErrorTextRes(
                R.string.error_chat_server_is_off,
                R.string.error_chat_server_is_off_details
            )
        ),
        Pair(Error.SIP_SERVER_UNAVAILABLE,
            ErrorTextRes(
                R.string.sip_server_error_unavailable_lablel,
                R.string.sip_server_error_unavailable_description
            )
        ),
        Pair(Error.SIP_SERVER_NO_SUCH_USER,
            ErrorTextRes(
                R.string.sip_server_error_no_such_user_lablel,
                R.string.sip_server_error_no_such_user_description
            )
        ),
        Pair(Error.SIP_SERVER_REGISTRATION_ERROR,
            ErrorTextRes(
                R.string.sip_server_error_account_settings_lablel,
                R.string.sip_server_error_account_settings_description
            )
        ),
        Pair(Error.SIP_SERVER_USER_CONFLICT,
            ErrorTextRes(
                R.string.sip_server_error_user_conflict_lablel,
                R.string.sip_server_error_user_conflict_description
            )
        ),
        Pair(Error.SIP_SERVER_INTERNAL,
            ErrorTextRes(
                R.string.sip_server_error_internal_lablel,
                R.string.sip_server_error_internal_description
            )
        ),
        Pair(Error.MULTIPLE_APP,
            ErrorTextRes(
                R.string.error_multiple_application_instance,
                R.string.error_multiple_application_instance_details
            )
        )
    )

    /**
     * A plain map lookup that returns null for any error not listed above, for instance
     * CLIENT_OUTDATED, which ClientOutdatedDetailsGenerator consumes instead.
     */
    override fun getErrorTextRes(error: Error): ErrorTextRes? {
        return errorTextResMap[error]
    }

    /**
     * This is a getter rather than a stored set, so each access returns the map's own key set and
     * cannot drift from the lookup table. For example, LICENSE_EXPIRED is both consumed here and
     * resolved by getErrorTextRes.
     */
    override val consumingErrors: Set<Error>
        get() = errorTextResMap.keys
}
