/*
 * Holds visibility flags for self and remote video; the data class compares them by value.
 */
package ru.meldator.vipnetcomm.call.call_screen.fragments

internal data class VideoVisibility(
    val self: Boolean,
    val remote: Boolean
)
