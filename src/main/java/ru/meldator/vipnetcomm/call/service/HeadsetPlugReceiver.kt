/*
 * Forwards each headset plug broadcast to the given channel as a Boolean.
 */
package ru.meldator.vipnetcomm.call.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.channels.Channel

class HeadsetPlugReceiver(private val channel: Channel<Boolean>) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra counts as unplugged.
        val isHeadSetPluggedIn = intent?.getIntExtra("state", 0) == 1
        channel.offer(isHeadSetPluggedIn)
    }
}
