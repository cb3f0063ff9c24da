package com.example.gpsapp_mobile

import android.graphics.Color
import android.hardware.Sensor
import com.amap.api.maps.AMap
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AMapLiveMapViewTest {
    private val channel = "com.example.gpsapp_mobile/amap_live_map_1"
    private lateinit var engine: FlutterEngine
    private lateinit var dart: BinaryMessenger
    private lateinit var calls: List<MethodCall>
    private lateinit var view: AMapLiveMapView
    private val map: AMap get() = (view.view as TextureMapView).map

    @Before
    fun createView() {
        engine = startMainActivity(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).flutterEngine
        dart = engine.dartExecutor.dartSide
        calls = dart.record(channel)
        view = engine.platformViewsController.createView(1, MAP_VIEW_TYPE, null) as AMapLiveMapView
    }

    private fun <T> drawn(field: String): List<T> {
        @Suppress("UNCHECKED_CAST")
        return AMapLiveMapView::class.java.getDeclaredField(field).apply { isAccessible = true }
            .get(view) as List<T>
    }

    @Test
    fun updateLocationShiftsPointsInsideChinaAndHoldsAccuracy() {
        dart.call(channel, "updateLocation", mapOf("latitude" to 31.2304, "longitude" to 121.4737, "accuracy" to 2))
        assertEquals(31.2284577, map.myLocation.latitude, 1e-6)
        assertEquals(121.4782231, map.myLocation.longitude, 1e-6)
        assertEquals(5f, map.myLocation.accuracy)

        dart.call(channel, "updateLocation", mapOf("latitude" to 48.8566, "longitude" to 2.3522, "accuracy" to 150))
        dart.call(channel, "updateLocation", mapOf("longitude" to 121.4737))
        assertEquals(48.8566, map.myLocation.latitude, 0.0)
        assertEquals(2.3522, map.myLocation.longitude, 0.0)
        assertEquals(100f, map.myLocation.accuracy)
    }

    @Test
    fun updateGeofencesDrawsInTheirColoursAndSkipsBadEntries() {
        val triangle = listOf(
            mapOf("latitude" to 31.0, "longitude" to 121.0),
            mapOf("latitude" to 31.1, "longitude" to 121.0),
            mapOf("latitude" to 31.0, "longitude" to 121.1)
        )
        val geofences = listOf(
            mapOf("id" to "a", "centerLat" to 31.2, "centerLng" to 121.4, "radiusMeters" to 200),
            mapOf("id" to "b", "fenceType" to "polygon", "polygonVertices" to triangle),
            mapOf("id" to "c", "fenceType" to "polygon", "polygonVertices" to triangle.drop(1) + mapOf("latitude" to 31.0)),
            mapOf("id" to "d", "centerLat" to 31.2, "centerLng" to 121.4)
        )
        dart.call(channel, "updateGeofences", mapOf("geofences" to geofences, "currentGeofenceId" to "a", "insideGeofence" to true))
        val circle = drawn<Circle>("geofenceCircles").single()
        val polygon = drawn<Polygon>("geofencePolygons").single()
        assertEquals(Color.rgb(16, 185, 129), circle.strokeColor)
        assertEquals(Color.argb(56, 16, 185, 129), circle.fillColor)
        assertEquals(Color.rgb(14, 165, 233), polygon.strokeColor)
        assertEquals(Color.argb(36, 14, 165, 233), polygon.fillColor)

        dart.call(channel, "updateGeofences", mapOf("geofences" to geofences, "currentGeofenceId" to "a"))
        assertEquals(Color.rgb(239, 68, 68), drawn<Circle>("geofenceCircles").single().strokeColor)
    }

    @Test
    fun setFollowingClampsTheModeAndRunsTheCompassOnlyInMode2() {
        dart.call(channel, "setFollowing", mapOf("mode" to 5))
        assertEquals(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE, map.myLocationStyle.myLocationType)
        assertTrue(shadowOf(sensors).hasListener(view, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)))

        dart.call(channel, "setFollowing", mapOf("mode" to -1))
        assertEquals(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER, map.myLocationStyle.myLocationType)
        assertFalse(shadowOf(sensors).hasListener(view))

        dart.call(channel, "setFollowing", mapOf("mode" to 1))
        assertEquals(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE, map.myLocationStyle.myLocationType)
        assertEquals(listOf(2, 0, 1), calls.map { (it.arguments as Map<*, *>)["mode"] })
    }

    @Test
    fun zoomRepliesUnknownIsNotImplementedAndDisposeDetaches() {
        assertEquals(null, dart.call(channel, "zoomIn"))
        assertEquals(null, dart.call(channel, "zoomOut"))
        assertEquals(NotImplemented, dart.call(channel, "rotate"))
        engine.platformViewsController.disposeView(1)
        assertEquals(NotImplemented, dart.call(channel, "zoomIn"))
    }
}
