package com.example.gpsapp_mobile

import android.hardware.Sensor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MotionChannelTest {
    @Test
    fun readingsAcrossASecondGiveOneSummaryUntilStop() {
        val dart = startMainActivity(Sensor.TYPE_ACCELEROMETER).flutterEngine.dartExecutor.dartSide
        val summaries = dart.listen("com.example.gpsapp_mobile/motion/events")
        val startedAt = System.currentTimeMillis()
        dart.call(MotionChannel.CHANNEL, "start")
        sendReading(Sensor.TYPE_ACCELEROMETER, 9f, 0f, 0f)
        sendReading(Sensor.TYPE_ACCELEROMETER, 0f, 11f, 0f)
        sendReading(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9f)
        assertTrue(summaries.isEmpty())
        Thread.sleep(1050)
        sendReading(Sensor.TYPE_ACCELEROMETER, 11f, 0f, 0f)

        val summary = summaries.single() as Map<*, *>
        assertTrue(summary["ms"] as Long in startedAt..startedAt + 1000)
        assertEquals(10f, summary["mAbs"])
        assertEquals(1f, summary["sd"]) // population sd of 9, 11, 9, 11
        assertEquals(3, summary["pk"]) // crossings of 9.81
        assertEquals(true, dart.call(MotionChannel.CHANNEL, "stop"))
        assertTrue(shadowOf(sensors).listeners.isEmpty())
        assertEquals(NotImplemented, dart.call(MotionChannel.CHANNEL, "pause"))
    }
}
