/*
 * Supplies a name through a single call; several events keep lambda instances of it as markers
 * that are compared by reference.
 */
package ru.meldator.vipnetcomm.common.events.last_event;

public interface ChangableNameProvider {

    String getName();
}
