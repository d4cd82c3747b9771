/*
 * Unchecked exception with no message or fields; only its type signals the failure.
 */
package ru.meldator.vipnetcomm.client_integration.clientprovider.exceptions;

public class GroupChatServerNotFoundException extends RuntimeException {

}
