/*
 * Unchecked exception carrying a UserDataWorkSubscriber.ErrorCode, both as a public field and in
 * its message.
 */
package ru.meldator.vipnetcomm.rxwrapper;

import ru.meldator.vipnetconnectwrapper.core.UserDataWorkSubscriber;

public class UserDataWorkException extends RuntimeException {

    public final UserDataWorkSubscriber.ErrorCode errorCode;

    UserDataWorkException(UserDataWorkSubscriber.ErrorCode errorCode) {
        super("Error: " + errorCode);
        this.errorCode = errorCode;
    }

}
