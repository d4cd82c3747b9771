/*
 * Pairs a drawable icon resource with a string description resource for a kind of call.
 */
package ru.meldator.vipnetcomm.common.events.call

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface CallType {
    @get:DrawableRes
    val iconId: Int

    @get:StringRes
    val descriptionId: Int
}
