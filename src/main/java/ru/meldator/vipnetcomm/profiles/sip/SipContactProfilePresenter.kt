/*
 * Actions the screen asks of its presenter: calling and cleanup.
 */
package ru.meldator.vipnetcomm.profiles.sip

import android.content.Context
import androidx.fragment.app.FragmentManager

interface SipContactProfilePresenter {
    fun destroy()
    fun sendCall(context: Context, fragmentManager: FragmentManager, withVideo: Boolean)
}
