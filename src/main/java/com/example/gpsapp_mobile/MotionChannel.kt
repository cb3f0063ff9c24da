/*
 * Turns accelerometer readings into one summary per window of at least a second and streams it to
 * Flutter. Flutter's "start" and "stop" method calls register and unregister this object as the
 * sensor listener. Each reading's magnitude is buffered and checked for crossings of 9.81. When a
 * window ends, flushSecond sends the window's mean, standard deviation and crossing count to
 * whatever sink the event channel last attached.
 */
package com.example.gpsapp_mobile

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import kotlin.math.sqrt

class MotionChannel(private val context: Context) : SensorEventListener {

    companion object {
        const val CHANNEL = "com.example.gpsapp_mobile/motion"
        private const val EVENT_CHANNEL = "com.example.gpsapp_mobile/motion/events"
    }

    private val sensorMgr = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accel = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * Holds the magnitudes of the current window; both flushSecond and stop clear it.
     */
    private val buffer = ArrayList<Float>()
    private var lastSecondStart = 0L
    /**
     * Holds the previous magnitude for the crossing test; it starts at 0, so a first reading above
     * 9.81 counts as a crossing.
     */
    private var lastValue = 0f
    private var peakCount = 0

    /**
     * Stays null until Flutter listens and again after it cancels; summaries made meanwhile are
     * dropped.
     */
    private var eventSink: EventChannel.EventSink? = null

    fun register(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "start" -> { start(); result.success(true) }
                    "stop"  -> { stop();  result.success(true) }
                    else    -> result.notImplemented()
                }
            }

        EventChannel(flutterEngine.dartExecutor.binaryMessenger, EVENT_CHANNEL)
            .setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                    eventSink = sink
                }
                override fun onCancel(args: Any?) {
                    eventSink = null
                }
            })
    }

    private fun start() {
        // Without an accelerometer nothing is registered, yet the "start" call still answers true.
        if (accel == null) return
        lastSecondStart = System.currentTimeMillis()
        sensorMgr.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME)
    }

    private fun stop() {
        sensorMgr.unregisterListener(this)
        buffer.clear()
        peakCount = 0
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]; val y = event.values[1]; val z = event.values[2]
        val mag = sqrt(x * x + y * y + z * z)
        buffer.add(mag)

        // count peaks (simple zero-crossing on deviation from gravity)
        if ((mag - 9.81f) * (lastValue - 9.81f) < 0) peakCount++
        lastValue = mag

        val now = System.currentTimeMillis()
        // A window closes only when a reading arrives; flushSecond runs before lastSecondStart
        // moves on, so "ms" carries the window's start.
        if (now - lastSecondStart >= 1000L) {
            flushSecond(now)
            lastSecondStart = now
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun flushSecond(nowMs: Long) {
        if (buffer.isEmpty()) return
        val mean = buffer.sum() / buffer.size
        // This is the population variance: readings 9 and 11 give mean 10, variance 1 and sd 1.
        val variance = buffer.sumOf { ((it - mean) * (it - mean)).toDouble() } / buffer.size
        val sd = sqrt(variance).toFloat()

        val payload: Map<String, Any> = mapOf(
            "ms" to lastSecondStart,
            "mAbs" to mean,
            "sd" to sd,
            "pk" to peakCount
        )
        eventSink?.success(payload)

        buffer.clear()
        peakCount = 0
    }
}
