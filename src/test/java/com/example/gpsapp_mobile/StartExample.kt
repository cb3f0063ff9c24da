package com.example.gpsapp_mobile

import android.hardware.Sensor
import com.amap.api.maps.TextureMapView
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start, outside the default test run: MainActivity starts, and this plays the Dart
 * side's part and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val engine = startMainActivity(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).flutterEngine
        val dart = engine.dartExecutor.dartSide

        val summaries = dart.listen("com.example.gpsapp_mobile/motion/events")
        println("motion start -> ${dart.call(MotionChannel.CHANNEL, "start")}")
        for (i in 0..12) {
            sendReading(Sensor.TYPE_ACCELEROMETER, 0.4f, 9.2f + (i % 3), 0.6f)
            Thread.sleep(100)
        }
        summaries.forEach { println("motion summary: $it") }
        println("motion stop -> ${dart.call(MotionChannel.CHANNEL, "stop")}")

        val channel = "com.example.gpsapp_mobile/amap_live_map_1"
        MethodChannel(dart, channel).setMethodCallHandler { call, result ->
            println("Dart got ${call.method} ${call.arguments}")
            result.success(null)
        }
        val geofences = listOf(
            mapOf("id" to "home", "centerLat" to 31.2304, "centerLng" to 121.4737, "radiusMeters" to 150),
            mapOf("id" to "office", "centerLat" to 31.2397, "centerLng" to 121.4998, "radiusMeters" to 300)
        )
        val view = engine.platformViewsController.createView(1, MAP_VIEW_TYPE, mapOf(
            "geofences" to geofences,
            "currentGeofenceId" to "home",
            "insideGeofence" to true,
            "latestPoint" to mapOf("latitude" to 31.2304, "longitude" to 121.4737, "accuracy" to 8.0)
        ))
        val map = (view.view as TextureMapView).map
        fun send(method: String, arguments: Any?) {
            println("$method $arguments -> ${dart.call(channel, method, arguments)}")
            println("  my location: ${map.myLocation}, location type: ${map.myLocationStyle.myLocationType}")
        }
        send("updateLocation", mapOf("latitude" to 31.2310, "longitude" to 121.4745, "accuracy" to 3.0))
        send("updateGeofences", mapOf("geofences" to geofences, "currentGeofenceId" to "office"))
        send("setFollowing", mapOf("mode" to 2))
        send("zoomIn", null)
        engine.platformViewsController.disposeView(1)
        println("map view disposed")
    }
}
