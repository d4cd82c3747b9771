/*
 * Text and optional icon that UIRegistrationStatus builds to show one registration state.
 */
package ru.meldator.vipnetcomm.sip_settings

import android.graphics.drawable.Drawable

data class StatusDescription(
    val text: CharSequence,
    val icon: Drawable?
)
