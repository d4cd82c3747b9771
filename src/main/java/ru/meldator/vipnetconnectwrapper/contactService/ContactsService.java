package ru.meldator.vipnetconnectwrapper.contactService;

import io.reactivex.Observable;

/**
 * Service-object, which passes out the information about the contact.<br>
 * id {@link CoreContact#id}
 * name {@link CoreContact#name}
 * ip {@link CoreContact#ip}
 * networkNumber {@link CoreContact#networkNumber}
 *
 * @see CoreContact
 */
public interface ContactsService {

    //ErrorList
    enum Error {
        /**
         * Error is absent
         */
        NO_ERROR(0),
        /**
         * Licence is not available
         */
        LICENSE_NOT_AVAILABLE(1),
        /**
         * Licence term is expired
         */
        LICENSE_EXPIRED(2),
        /**
         * Backend is not initialized
         */
        BACKEND_NOT_INITIALIZED(3),
        /**
         * Connection with the backend is lost
         */
        BACKEND_CONNECTION_LOST(4),
        /**
         * Backend error
         */
        BACKEND_ERROR(5),
        /**
         * No push server
         */
        NO_PUSH_SERVER(6),
        /**
         * More than one push server
         */
        MORE_THAN_ONE_PUSH_SERVER(7),
        /**
         * More than one group chat server
         */
        MORE_THAN_ONE_GROUP_CHAT_SERVER(8),
        /**
         * Contact was not found
         */
        NOT_FOUND(9),
        /**
         * ViPNet Client is not installed
         */
        CLIENT_NOT_INSTALLED(20),
        /**
         * Read error
         */
        READ_ERROR(21),
        /**
         * Unknown error
         */
        UNKNOWN(100);

        /**
         * Numeric code of each constant. The codes have gaps (10 to 19 unused, UNKNOWN is 100), so
         * ordinal() is not the code.
         */
        private final int value;

        Error(final int value) {
            this.value = value;
        }
    }

    int query(int type, int idOrNumber);

    Error getLastError();

    long getContactsChangeTimestamp();

    Observable<Long> getContactsChangeTimestampObservableSticky();

    String getClientVersion();

    long getLicenceExpiryDate();

    CoreContact getAccountContact();

    CoreContact getCoordinatorServer();

    CoreContact getPushNotificationServer();

    CoreContact getGroupChatServer();

    boolean isContentExist();

    CoreContact next();

    /**
     * Contact ids here are int, while the contact manager callbacks carry long ids.
     */
    boolean isContactRegistered(int contactId);

    /**
     * Takes the same int id as isContactRegistered.
     */
    CoreContact loadContactById(int contactId);
}
