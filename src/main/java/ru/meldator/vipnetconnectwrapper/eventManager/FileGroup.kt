/*
 * Categories that attachment records and per-group counts are decoded into.
 */
package ru.meldator.vipnetconnectwrapper.eventManager

enum class FileGroup {
    UNDEFINED,
    COMMON,
    MEDIA,
    LINK,
    VOICE
}
