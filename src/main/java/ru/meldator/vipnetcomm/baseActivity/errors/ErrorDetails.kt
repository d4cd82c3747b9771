/*
 * Describes an error for display: a title, a subtitle and an optional labelled action that runs
 * with a Context.
 */
package ru.meldator.vipnetcomm.baseActivity.errors

import android.content.Context

class ErrorDetails(
    val title: String,
    val subtitle: String,
    val action: Action? = null,
) {
    class Action(
        val text: String,
        val action: (Context) -> Unit,
    )
}
