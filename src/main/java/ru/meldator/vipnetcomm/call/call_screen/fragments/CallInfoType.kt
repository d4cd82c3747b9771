/*
 * Kinds of call the call screen distinguishes: audio, video, conference.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

enum class CallInfoType {
    AUDIO,
    VIDEO,
    CONFERENCE
}
