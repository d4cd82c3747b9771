/*
 * File message subtype that only adds its own MAX_SIZE constant.
 */
package ru.meldator.vipnetconnectwrapper.eventManager.events;

public class AudioMessageInfo extends FileMessageInfo {

    public static final int MAX_SIZE = 19411;

}
