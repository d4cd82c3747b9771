/*
 * Maps each SIP registration state to a StatusDescription built from string and drawable
 * resources, so the screen can show a label with an optional icon. Callers pass the context, the
 * text line height used to size icons as squares, and a tint colour. Only REGISTERING and ERROR
 * carry icons; the other three states return text alone.
 */
package ru.meldator.vipnetcomm.sip_settings

import android.content.Context
import ru.meldator.vipnetcomm.R

enum class UIRegistrationStatus {
    DISABLED {
        override fun getDescription(context: Context, lineHeight: Int, iconTint: Int)
                = StatusDescription(context.getString(R.string.sip_settings_account_disabled), null)
    },
    NOT_CONFIGURED {
        override fun getDescription(context: Context, lineHeight: Int, iconTint: Int): StatusDescription {
            return StatusDescription(
                context.getString(R.string.sip_settings_account_not_configured),
                null
            )
        }
    },
    REGISTERING {
        override fun getDescription(context: Context, lineHeight: Int, iconTint: Int): StatusDescription {
            // Bounds form a square of side lineHeight, so 48 gives (0,0)-(48,48). The !! throws if
            // the drawable cannot be loaded.
            val icon = context.getDrawable(R.drawable.ic_mini_progress)!!.apply {
                setBounds(0, 0, lineHeight, lineHeight)
                setTint(iconTint)
            }
            return StatusDescription(
                context.getString(R.string.sip_settings_account_registering),
                icon
            )
        }
    },
    REGISTERED {
        override fun getDescription(context: Context, lineHeight: Int, iconTint: Int): StatusDescription {
            return StatusDescription(
                context.getString(R.string.sip_settings_account_registered),
                null
            )
        }
    },
    ERROR {
        override fun getDescription(context: Context, lineHeight: Int, iconTint: Int): StatusDescription {
            // Unlike the REGISTERING icon, this icon is not tinted, so iconTint is ignored here.
            val icon = context.getDrawable(R.drawable.ic_error)!!.apply {
                setBounds(0, 0, lineHeight, lineHeight)
            }
            return StatusDescription(
                context.getString(R.string.sip_settings_account_registration_error),
                icon
            )
        }
    };

    /**@param lineHeight Line height to scale icon*/
    abstract fun getDescription(context: Context, lineHeight: Int, iconTint: Int): StatusDescription

}
