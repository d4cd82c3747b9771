/*
 * Maps a long identifier to the display name shown for it.
 */
package ru.meldator.vipnetcomm.ui_common.ui_interfaces;

public interface ContactNameProvider {
    String getDisplayName(long adiniiId);
}
