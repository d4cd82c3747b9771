/*
 * Scope annotation for chat-lifetime bindings; runtime retention keeps it visible through
 * reflection.
 */
package ru.meldator.vipnetcomm.chats;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ChatScope {
}
