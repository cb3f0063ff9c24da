package com.example.gpsapp_mobile

import android.hardware.Sensor
import android.hardware.SensorManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** What the Dart side reads back from a method that is not implemented. */
object NotImplemented

const val MAP_VIEW_TYPE = "com.example.gpsapp_mobile/amap_live_map"

val sensors: SensorManager
    get() = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!

/** Starts MainActivity from its manifest on a device with these sensors. */
fun startMainActivity(vararg sensorTypes: Int): MainActivity {
    sensorTypes.forEach { shadowOf(sensors).addSensor(ShadowSensor.newInstance(it)) }
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun sendReading(sensorType: Int, vararg values: Float) {
    val sensor = sensors.getDefaultSensor(sensorType)
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())
}

/** Calls a method on a channel from the Dart side and returns the reply, or NotImplemented. */
fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null): Any? {
    var reply: Any? = null
    MethodChannel(this, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result }
        override fun notImplemented() { reply = NotImplemented }
    })
    return reply
}

/** Listens on an event channel from the Dart side; the list fills with what is sent. */
fun BinaryMessenger.listen(channel: String): List<Any?> {
    val events = mutableListOf<Any?>()
    setMessageHandler(channel) { message, _ -> events.add(message) }
    send(channel, MethodCall("listen", null), null)
    return events
}

/** Records the calls that native code makes to the Dart side on a channel. */
fun BinaryMessenger.record(channel: String): List<MethodCall> {
    val calls = mutableListOf<MethodCall>()
    MethodChannel(this, channel).setMethodCallHandler { call, result ->
        calls.add(call)
        result.success(null)
    }
    return calls
}
