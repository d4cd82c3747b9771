/*
 * Reports whether something is close to the proximity sensor, from construction until unsubscribe.
 * The constructor registers the listener when the device has a proximity sensor; otherwise it only
 * logs and nothing is ever reported. Because the last state starts unknown, the first reading is
 * always reported, and later readings only when near and far flip. Subclasses act on the change in
 * onStateChanged.
 */
package ru.meldator.vipnetcomm.audio_message.playing

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import org.slf4j.LoggerFactory

/**
 * Listens to the proximity sensor from creation until [unsubscribe] and reports each change of
 * near/far to [onStateChanged].
 */
abstract class PlayParamsByProximityController(context: Context) {

    companion object {
        private val L = LoggerFactory.getLogger(PlayParamsByProximityController::class.java.simpleName)
    }

    /**
     * A service that is not a SensorManager yields null, which leaves sensor null and skips
     * registration.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    private var isNear: Boolean? = null

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // An event without values is ignored.
            val distance = event.values.firstOrNull() ?: return
            // Anything closer than the sensor's maximum range counts as near.
            val near = distance < (sensor?.maximumRange ?: 0f)
            // For example, with a 5 cm range, readings 0, 0, 5 report near once and then far once.
            if (near != isNear) {
                isNear = near
                onStateChanged(near)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    init {
        if (sensor != null) {
            sensorManager?.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            L.debug("no proximity sensor")
        }
    }

    abstract fun onStateChanged(isNear: Boolean)

    /**
     * Unregistering is needed to stop delivery, since registration happens in the constructor.
     */
    fun unsubscribe() {
        sensorManager?.unregisterListener(listener)
    }
}
