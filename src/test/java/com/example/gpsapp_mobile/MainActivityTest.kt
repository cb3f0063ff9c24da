package com.example.gpsapp_mobile

import android.hardware.Sensor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithLaunchThemeAndJoinsMotionChannelAndMapFactory() {
        val activity = startMainActivity(Sensor.TYPE_ACCELEROMETER)
        assertEquals(R.style.LaunchTheme, shadowOf(activity).callGetThemeResId())

        val engine = activity.flutterEngine
        val dart = engine.dartExecutor.dartSide
        assertEquals(true, dart.call(MotionChannel.CHANNEL, "start"))

        val mapChannel = "com.example.gpsapp_mobile/amap_live_map_3"
        val modes = dart.record(mapChannel)
        engine.platformViewsController.createView(3, MAP_VIEW_TYPE, mapOf("miniMapMode" to true))
        // The mini map starts following with rotation.
        assertEquals(listOf(mapOf("mode" to 2)), modes.map { it.arguments })
        assertEquals(null, dart.call(mapChannel, "zoomIn"))
    }
}
