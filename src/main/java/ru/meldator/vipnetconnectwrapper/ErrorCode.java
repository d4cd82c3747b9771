/*
 * Named constants for the integer result codes returned by native calls, with getInstance mapping
 * a raw code back to its constant.
 */
package ru.meldator.vipnetconnectwrapper;

import android.util.Log;

public enum ErrorCode {
    OK(0),
    DB_OPEN_FAILED(1),
    INVALID_ARG(2),
    DB_UPDATE_FAILED(4),
    NOT_FOUND(7),
    OPEN_FAILED(9),
    INVALID_STATE(10),
    DB_NOT_VALID(11),
    DB_EXEC_FAILED(13),
    INIT_FAILED(14),
    IN_PROGRESS(15),
    UNEXPECTED(16),
    OUT_OF_RANGE(19),

    ALREADY_EXISTS(29),
    NOT_IMPLEMENTED(30),

    APP_LICENSE_NOT_AVAILABLE(0x3E9),
    APP_LICENSE_EXPIRED(0x3EA),
    APP_LICENSE_WITHOUT_CONNECT(0x3EB),
    UNABLE_TO_CREATE_TRANSPORT(0x3EC),
    UNSUPPORTED_CLIENT_VERSION(0x3ED),
    CLIENT_NOT_RUNNING(0x3EE),
    CLIENT_NOT_INSTALLED(0x3EF),
    NETWORK_DISABLED(0x3F0),
    VIPNET_CONNECTION_ERROR(0x3F1),

    PUSH_SERVER_NODE_NOT_FOUND(0x407),
    PUSH_SERVER_CONNECT_TIMEOUT(0x408),
    PUSH_SERVER_REGISTRATION_ERROR(0x409),
    PUSH_SERVER_DUPLICATE(0x40A),

    GROUP_CHAT_SERVER_UNAVAILABLE(0x41A),
    GROUP_CHAT_SERVER_REGISTRATION_ERROR(0x41B),
    GROUP_CHAT_SERVER_DUPLICATE(0x41C),

    SIP_SERVER_UNAVAILABLE_ERROR(0x424),
    SIP_SERVER_NO_SUCH_USER_ERROR(0x425),
    SIP_SERVER_REGISTRATION_ERROR(0x426),
    SIP_SERVER_USER_CONFLICT_ERROR(0x427),
    SIP_SERVER_INTERNAL_ERROR(0x428),

    ANDROID_VIPNET_CLIENT_NOT_INSTALLED(0x1F40),
    ANDROID_VIPNET_CLIENT_IS_OUTDATED(0x1F41),

    TIMEOUT_ERROR(0x3e6),
    UNKNOWN(0x3e7);


    /**
     * All code values are distinct, so at most one constant matches any code.
     */
    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    /**
     * Scans values() linearly; e.g. 0x3EA (1002) returns APP_LICENSE_EXPIRED, while 3 matches
     * nothing, is logged and returns UNKNOWN, the same result as 0x3e7 itself.
     */
    public static ErrorCode getInstance(int value) {
        for (ErrorCode state : ErrorCode.values()) {
            if (state.value == value) {
                return state;
            }
        }

        Log.e(ErrorCode.class.getSimpleName(), "Unknown error code: " + value);
        return UNKNOWN;
    }
}
