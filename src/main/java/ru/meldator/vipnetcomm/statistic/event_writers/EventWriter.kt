/*
 * Process-wide registry that starts and stops a list of EventEmitters together, under its own
 * monitor. isStarted records whether start() or stop() ran last. An emitter added while the
 * registry is running is started at once, and one added while it is stopped waits for the next
 * start().
 */
package ru.meldator.vipnetcomm.statistic.event_writers

import android.content.Context

object EventWriter {

    private val eventEmitters = mutableListOf<EventEmitter>()
    private var isStarted = false

    fun startWithDefaultEmitters(context: Context) {
        // Existing emitters are stopped and dropped first, then the defaults are started.
        stop()
        eventEmitters.clear()
        addEventEmitter(ClientUnsupportedEventEmitter(context))
        addEventEmitter(IncorrectAlgSipSettingsEventEmitter(context))
        start()
    }

    fun start() {
        synchronized(this) {
            isStarted = true
            eventEmitters.forEach { it.start() }
        }
    }

    fun stop() {
        synchronized(this) {
            isStarted = false
            eventEmitters.forEach { it.stop() }
        }
    }

    fun addEventEmitter(emitter: EventEmitter) {
        synchronized(this) {
            eventEmitters.add(emitter)
            // Adding an emitter without starting it keeps the registry state consistent with a
            // later stop().
            if (isStarted) {
                emitter.start()
            }
        }
    }
}
