/*
 * Hosts an AMap TextureMapView as a Flutter platform view and drives it through a method channel
 * whose name ends with the view id. Flutter pushes WGS-84 location fixes and geofence lists. Each
 * coordinate is converted to GCJ-02 before it reaches the map: the location becomes a
 * LocationSource fix for the built-in location layer, and the geofences become circle and polygon
 * overlays. A tracking mode is shared by the touch listener, the channel handler and the compass;
 * it decides whether the camera follows the user and rotates with the device heading, and each
 * change is reported back over the channel. Location and geofence updates that arrive while a
 * finger is on the map are held and replayed when the gesture ends.
 */
package com.example.gpsapp_mobile

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import kotlin.math.abs

/**
 * The keys read from creationParams are miniMapMode, currentGeofenceId, insideGeofence, geofences
 * and latestPoint. All of them are optional and fall back to defaults when absent or of the wrong
 * type.
 */
class AMapLiveMapView(
    private val context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    creationParams: Map<String, Any?>
) : PlatformView, MethodChannel.MethodCallHandler, SensorEventListener {
    private val mapView: TextureMapView = TextureMapView(context)
    /**
     * Each view instance gets its own channel because the viewId is part of the name, so several
     * maps can coexist without their calls mixing.
     */
    private val channel =
        MethodChannel(messenger, "com.example.gpsapp_mobile/amap_live_map_$viewId")

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    /**
     * Guards against registering the sensor listeners twice. gravity and geomagnetic hold the
     * latest raw readings and are cleared on stop, so a restart never combines a fresh reading
     * with an old one.
     */
    private var compassRegistered = false
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null
    /**
     * The last heading pushed to the camera, in degrees within [0, 360); used as the reference for
     * the 5-degree dead band.
     */
    private var compassBearing = 0f
    private var lastCompassUpdateMs = 0L
    /**
     * Read once at construction; a missing or non-Boolean value means a full interactive map.
     */
    private val isMiniMap = creationParams["miniMapMode"] as? Boolean ?: false

    private val geofenceCircles = mutableListOf<Circle>()
    private val geofencePolygons = mutableListOf<Polygon>()
    private var latestLatLng: LatLng? = null
    /**
     * False until a fix has been applied; the first fix moves the camera there, and a null
     * location payload resets it.
     */
    private var hasReceivedLocation = false
    private var currentGeofenceId: String? = null
    private var insideGeofence = false
    // 0 = not following, 1 = follow location, 2 = follow with map rotation
    private var trackingMode = 1
    /**
     * Set and cleared by the map itself through the LocationSource installed in
     * setupNativeLocationStyle; fixes are pushed through it.
     */
    private var locationChangedListener: LocationSource.OnLocationChangedListener? = null
    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL; while set, incoming payloads are parked in
     * the two pending fields, and only the latest of each is kept.
     */
    private var gestureInProgress = false
    private var pendingLocationPayload: Map<String, Any?>? = null
    private var pendingGeofencesPayload: Map<String, Any?>? = null

    override fun getView(): View = mapView

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so onCreate and
     * onResume run before the map property below reads mapView.map. Failures of the privacy calls
     * are swallowed so the view is still built.
     */
    init {
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)
        } catch (_: Exception) {
        }
        mapView.onCreate(null)
        mapView.onResume()
    }

    /**
     * Declared between the two init blocks so that it is fetched only after the view has been
     * created.
     */
    private val map: AMap = mapView.map

    /**
     * The handler is set before configureMap, which can already send onTrackingModeChanged in
     * mini-map mode. The location style is built after the tracking mode is known, and the
     * creation params are applied last, so overlays and camera focus land on a fully configured
     * map.
     */
    init {
        channel.setMethodCallHandler(this)
        configureMap()
        setupNativeLocationStyle()
        applyCreationParams(creationParams)
    }

    /**
     * The channel handler is detached first, so no Flutter call can reach the map while it is
     * being torn down. onPause precedes onDestroy to mirror the create/resume order used in init.
     */
    override fun dispose() {
        channel.setMethodCallHandler(null)
        stopCompass()
        geofenceCircles.forEach { it.remove() }
        geofencePolygons.forEach { it.remove() }
        map.isMyLocationEnabled = false
        map.setLocationSource(null)
        locationChangedListener = null
        mapView.onPause()
        mapView.onDestroy()
    }

    /**
     * Each branch answers the result exactly once, either with success(null) or with
     * notImplemented for unknown methods.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "updateLocation" -> {
                @Suppress("UNCHECKED_CAST")
                val payload = call.arguments as? Map<String, Any?>
                // A null payload is never deferred; it is applied at once, which clears the
                // location.
                if (gestureInProgress && payload != null) {
                    pendingLocationPayload = payload
                } else {
                    applyLocationPayload(payload)
                }
                result.success(null)
            }

            "updateGeofences" -> {
                @Suppress("UNCHECKED_CAST")
                val payload = call.arguments as? Map<String, Any?>
                if (gestureInProgress && payload != null) {
                    pendingGeofencesPayload = payload
                } else {
                    applyGeofencesPayload(payload)
                }
                result.success(null)
            }

            "setFollowing" -> {
                @Suppress("UNCHECKED_CAST")
                val payload = call.arguments as? Map<String, Any?> ?: emptyMap()
                // A missing or non-numeric mode means 0. Out-of-range values are clamped, so 5
                // becomes 2 and -1 becomes 0.
                val mode = (payload["mode"] as? Number)?.toInt() ?: 0
                setTrackingMode(mode.coerceIn(0, 2))
                result.success(null)
            }

            "zoomIn" -> {
                map.animateCamera(CameraUpdateFactory.zoomIn(), CAMERA_ANIM_MS, null)
                result.success(null)
            }

            "zoomOut" -> {
                map.animateCamera(CameraUpdateFactory.zoomOut(), CAMERA_ANIM_MS, null)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Flutter is notified on every call, even when the mode does not change. Mode 1 re-centres on
     * the last known point with the zoom kept at 16 or more; mode 2 starts the compass, and the
     * other modes stop it.
     */
    private fun setTrackingMode(newMode: Int) {
        val previousMode = trackingMode
        trackingMode = newMode
        applyTrackingMode()
        notifyTrackingModeChanged()
        when (newMode) {
            0 -> stopCompass()
            1 -> {
                stopCompass()
                latestLatLng?.let { focusPoint(it, preserveZoom = true) }
            }
            2 -> startCompass()
        }
        // Only leaving the rotating mode rotates the camera back to north; a switch between 0 and
        // 1 leaves the bearing alone.
        if (previousMode == 2 && newMode != 2) {
            resetBearingToNorth()
        }
    }

    private fun startCompass() {
        // In mini-map mode the sensors are never registered, even though configureMap selects mode
        // 2 there.
        if (isMiniMap || compassRegistered) return
        if (accelerometer == null || magnetometer == null) {
            Log.w("AMapLive", "Compass sensors not available")
            return
        }
        // Both sensors feed the same callback; a heading can only be computed once each has
        // delivered at least one reading.
        sensorManager.registerListener(
            this,
            accelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
        sensorManager.registerListener(
            this,
            magnetometer,
            SensorManager.SENSOR_DELAY_UI
        )
        compassRegistered = true
        Log.d("AMapLive", "Compass started")
    }

    private fun stopCompass() {
        if (!compassRegistered) return
        // Unregistering this listener without a sensor argument removes both registrations at
        // once.
        sensorManager.unregisterListener(this)
        compassRegistered = false
        gravity = null
        geomagnetic = null
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        when (event.sensor.type) {
            // The values are copied because the system may reuse the event object for later
            // readings.
            Sensor.TYPE_ACCELEROMETER -> gravity = event.values.copyOf()
            Sensor.TYPE_MAGNETIC_FIELD -> geomagnetic = event.values.copyOf()
        }
        val g = gravity ?: return
        val m = geomagnetic ?: return
        val now = System.currentTimeMillis()
        // Process at most one reading every 100 ms
        if (now - lastCompassUpdateMs < 100L) return
        lastCompassUpdateMs = now

        val rotationMatrix = FloatArray(9)
        val orientation = FloatArray(3)
        // getRotationMatrix returns false when the readings cannot produce a matrix, for example
        // in free fall; that sample is simply dropped.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, g, m)) return
        SensorManager.getOrientation(rotationMatrix, orientation)
        // The azimuth comes back in radians within [-π, π]; for example, -π/2 gives -90°, and (-90
        // + 360) % 360 = 270.
        val newBearing = (Math.toDegrees(orientation[0].toDouble()).toFloat() + 360f) % 360f

        val delta = abs(newBearing - compassBearing)
        // The difference is taken the short way round the circle: going from 2° to 358° gives a
        // delta of 356 and a diff of 4, so the update is skipped.
        val diff = if (delta > 180f) 360f - delta else delta
        if (diff < 5f) return

        compassBearing = newBearing
        // The camera only turns when there is a known position to centre on; the bearing is still
        // stored either way.
        latestLatLng?.let { applyHeadingCamera(it, compassBearing) }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    /**
     * Keeps the zoom at 16 or more and forces the tilt flat. The short 300 ms animation lets the
     * frequent heading updates chain smoothly.
     */
    private fun applyHeadingCamera(target: LatLng, bearing: Float) {
        val current = map.cameraPosition ?: return
        val update = CameraPosition.Builder()
            .target(target)
            .zoom(current.zoom.coerceAtLeast(DEFAULT_ZOOM))
            .tilt(0f)
            .bearing(bearing)
            .build()
        map.animateCamera(
            CameraUpdateFactory.newCameraPosition(update),
            HEADING_CAMERA_MS,
            null
        )
    }

    /**
     * Tilt is always off, and in mini-map mode every gesture is off too, so the touch listener is
     * only installed on the full map.
     */
    private fun configureMap() {
        map.uiSettings.apply {
            isZoomControlsEnabled = false
            isScaleControlsEnabled = false
            isMyLocationButtonEnabled = false
            isCompassEnabled = false
            isTiltGesturesEnabled = false
            isRotateGesturesEnabled = !isMiniMap
            isScrollGesturesEnabled = !isMiniMap
            isZoomGesturesEnabled = !isMiniMap
        }
        if (!isMiniMap) {
            map.setOnMapTouchListener { motionEvent ->
                when (motionEvent.actionMasked) {
                    // Any touch on the map while following drops to mode 0, so the user can pan
                    // freely; this also stops the compass and notifies Flutter.
                    MotionEvent.ACTION_DOWN -> {
                        gestureInProgress = true
                        if (trackingMode > 0) {
                            setTrackingMode(0)
                        }
                    }

                    // Replays the latest deferred location before the geofences, then clears each
                    // pending slot so it is applied only once.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        gestureInProgress = false
                        pendingLocationPayload?.let { payload ->
                            applyLocationPayload(payload)
                            pendingLocationPayload = null
                        }
                        pendingGeofencesPayload?.let { payload ->
                            applyGeofencesPayload(payload)
                            pendingGeofencesPayload = null
                        }
                    }
                }
            }
        }
        map.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM))
        if (isMiniMap) {
            // Uses the rotating location type for the mini map; startCompass returns early here,
            // so no sensors are registered.
            setTrackingMode(2)
        }
    }

    private fun setupNativeLocationStyle() {
        // The map calls activate when the location layer is enabled, which hands over the listener
        // that applyLocationPayload feeds.
        map.setLocationSource(object : LocationSource {
            override fun activate(listener: LocationSource.OnLocationChangedListener?) {
                locationChangedListener = listener
            }

            override fun deactivate() {
                locationChangedListener = null
            }
        })
        val locationStyle = MyLocationStyle().apply {
            strokeColor(Color.argb(60, 33, 150, 243))
            radiusFillColor(Color.argb(25, 33, 150, 243))
            strokeWidth(1.5f)
            showMyLocation(true)
        }
        // Reads trackingMode, so a mode already chosen in configureMap carries into this freshly
        // built style.
        applyLocationTypeToStyle(locationStyle)
        map.myLocationStyle = locationStyle
        map.isMyLocationEnabled = true
    }

    /**
     * The style is assigned back to the map so that the changed location type takes effect.
     */
    private fun applyTrackingMode() {
        val style = map.myLocationStyle ?: return
        applyLocationTypeToStyle(style)
        map.myLocationStyle = style
    }

    /**
     * Mode 2 rotates the map with the location, mode 1 centres on the location, and any other
     * value keeps the marker without centring the camera.
     */
    private fun applyLocationTypeToStyle(style: MyLocationStyle) {
        when (trackingMode) {
            2 -> style.myLocationType(MyLocationStyle.LOCATION_TYPE_MAP_ROTATE)
            1 -> style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE)
            else -> style.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        }
    }

    /**
     * Does nothing when the camera is already at north; otherwise it keeps the target and zoom and
     * only flattens the tilt and bearing.
     */
    private fun resetBearingToNorth() {
        val current = map.cameraPosition ?: return
        if (current.bearing == 0f) return
        val update = CameraPosition.Builder()
            .target(current.target)
            .zoom(current.zoom)
            .tilt(0f)
            .bearing(0f)
            .build()
        map.animateCamera(
            CameraUpdateFactory.newCameraPosition(update),
            CAMERA_ANIM_MS,
            null
        )
    }

    private fun applyCreationParams(creationParams: Map<String, Any?>) {
        currentGeofenceId = creationParams["currentGeofenceId"] as? String
        insideGeofence = creationParams["insideGeofence"] as? Boolean ?: false
        applyGeofencesPayload(
            mapOf(
                "geofences" to (creationParams["geofences"] as? List<*> ?: emptyList<Any>()),
                "insideGeofence" to insideGeofence,
                "currentGeofenceId" to currentGeofenceId
            )
        )
        // Applied after the geofences, so a known starting point wins the camera over the geofence
        // focus that ran while hasReceivedLocation was still false.
        applyLocationPayload(creationParams["latestPoint"] as? Map<String, Any?>)
    }

    /**
     * A null payload forgets the position. A payload without a numeric latitude or longitude is
     * ignored and keeps the previous position.
     */
    private fun applyLocationPayload(payload: Map<String, Any?>?) {
        if (payload == null) {
            latestLatLng = null
            hasReceivedLocation = false
            return
        }
        val lat = (payload["latitude"] as? Number)?.toDouble() ?: return
        val lng = (payload["longitude"] as? Number)?.toDouble() ?: return
        // A missing accuracy defaults to 10 m and a missing heading to 0.
        val accuracy = (payload["accuracy"] as? Number)?.toFloat() ?: 10f
        val heading = (payload["heading"] as? Number)?.toFloat() ?: 0f
        val gcj = wgs84ToGcj02(lat, lng)
        val gcjLatLng = LatLng(gcj.first, gcj.second)
        latestLatLng = gcjLatLng

        val safeHeading = if (heading.isFinite()) heading else 0f
        val gcjLocation = Location("flutter").apply {
            latitude = gcj.first
            longitude = gcj.second
            // The accuracy circle is clamped to 5–100 m, so 150 becomes 100 and 2 becomes 5.
            this.accuracy = accuracy.coerceIn(5f, 100f)
            bearing = safeHeading
            time = System.currentTimeMillis()
        }
        locationChangedListener?.onLocationChanged(gcjLocation)

        // Only the first fix after a reset moves the camera, at the default zoom; later fixes
        // leave the camera to the location type.
        if (!hasReceivedLocation) {
            hasReceivedLocation = true
            focusPoint(gcjLatLng, preserveZoom = false)
        }
    }

    /**
     * Each call replaces every overlay. A null payload only clears them and keeps the previous
     * current-geofence state.
     */
    private fun applyGeofencesPayload(payload: Map<String, Any?>?) {
        if (payload == null) {
            clearGeofenceOverlays()
            return
        }
        currentGeofenceId = payload["currentGeofenceId"] as? String
        insideGeofence = payload["insideGeofence"] as? Boolean ?: false
        clearGeofenceOverlays()

        val geofences = payload["geofences"] as? List<Map<String, Any?>> ?: emptyList()
        for (geofence in geofences) {
            val id = geofence["id"] as? String
            // A geofence without an id is never treated as current.
            val isCurrent = id != null && id == currentGeofenceId
            // Non-current fences share one colour; the current fence gets one of two other
            // colours, depending on whether the user is inside it.
            val baseColor = when {
                !isCurrent -> Color.rgb(14, 165, 233)
                insideGeofence -> Color.rgb(16, 185, 129)
                else -> Color.rgb(239, 68, 68)
            }
            // The current fence gets a more opaque fill (alpha 56 rather than 36) and a thicker
            // stroke (8 rather than 5).
            val fillColor = Color.argb(
                if (isCurrent) 56 else 36,
                Color.red(baseColor),
                Color.green(baseColor),
                Color.blue(baseColor)
            )
            // Any type other than "polygon", including a missing one, is drawn as a circle.
            val fenceType = geofence["fenceType"] as? String ?: "circle"
            if (fenceType == "polygon") {
                val rawVertices = geofence["polygonVertices"] as? List<Map<String, Any?>> ?: emptyList()
                if (rawVertices.size < 3) continue
                val vertices = rawVertices.mapNotNull { vertex ->
                    val lat = (vertex["latitude"] as? Number)?.toDouble()
                    val lng = (vertex["longitude"] as? Number)?.toDouble()
                    if (lat == null || lng == null) null
                    else wgs84ToGcj02(lat, lng).let { LatLng(it.first, it.second) }
                }
                // Checked again after dropping vertices without numeric coordinates; for example,
                // four raw vertices with two invalid ones leave two, and the fence is skipped.
                if (vertices.size < 3) continue
                geofencePolygons.add(
                    map.addPolygon(
                        PolygonOptions()
                            .addAll(vertices)
                            .strokeWidth(if (isCurrent) 8f else 5f)
                            .strokeColor(baseColor)
                            .fillColor(fillColor)
                    )
                )
            } else {
                // A circle that is missing its centre or radius is skipped without affecting the
                // other fences.
                val centerLat = (geofence["centerLat"] as? Number)?.toDouble() ?: continue
                val centerLng = (geofence["centerLng"] as? Number)?.toDouble() ?: continue
                val radiusMeters = (geofence["radiusMeters"] as? Number)?.toDouble() ?: continue
                val center = wgs84ToGcj02(centerLat, centerLng)
                geofenceCircles.add(
                    map.addCircle(
                        CircleOptions()
                            .center(LatLng(center.first, center.second))
                            .radius(radiusMeters)
                            .strokeWidth(if (isCurrent) 8f else 5f)
                            .strokeColor(baseColor)
                            .fillColor(fillColor)
                    )
                )
            }
        }
        // The mini map always re-zooms. The full map only recentres on a geofence while no
        // location has arrived yet.
        if (isMiniMap) {
            zoomToFitCurrentGeofence()
        } else if (!hasReceivedLocation) {
            focusHighlightedGeofence()
        }
    }

    /**
     * Only the zoom changes here, never the camera target. Polygons are not considered.
     */
    private fun zoomToFitCurrentGeofence() {
        // The current geofence's circle is the one drawn with the 8 px stroke.
        val activeCircle = geofenceCircles.firstOrNull { circle ->
            circle.center != null && circle.strokeWidth == 8f
        } ?: geofenceCircles.firstOrNull()
        if (activeCircle != null) {
            val radiusM = activeCircle.radius
            // The zoom steps down as the radius grows: for example, a radius of 250 m falls in the
            // ≤300 band and gives 16.5.
            val zoom = when {
                radiusM <= 100 -> MINI_MAP_ZOOM
                radiusM <= 300 -> 16.5f
                radiusM <= 500 -> 15.5f
                radiusM <= 1000 -> 14.5f
                else -> 13.5f
            }
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
            return
        }
        map.moveCamera(CameraUpdateFactory.zoomTo(MINI_MAP_ZOOM))
    }

    private fun clearGeofenceOverlays() {
        geofenceCircles.forEach { it.remove() }
        geofenceCircles.clear()
        geofencePolygons.forEach { it.remove() }
        geofencePolygons.clear()
    }

    /**
     * Polygons take precedence over circles: the first polygon is used if there is one, otherwise
     * the first circle's centre.
     */
    private fun focusHighlightedGeofence() {
        if (geofencePolygons.isNotEmpty()) {
            val path = geofencePolygons.firstOrNull()?.points.orEmpty()
            if (path.isNotEmpty()) {
                // The focus point is the plain average of the vertices; for example, (0,0), (0,2)
                // and (2,0) give (0.667, 0.667).
                val lat = path.sumOf { it.latitude } / path.size
                val lng = path.sumOf { it.longitude } / path.size
                focusPoint(LatLng(lat, lng), preserveZoom = false)
            }
            return
        }
        val firstCircle = geofenceCircles.firstOrNull() ?: return
        firstCircle.center?.let { focusPoint(it, preserveZoom = false) }
    }

    /**
     * With preserveZoom, the current zoom is kept but raised to at least 16; for example, 14
     * becomes 16 while 18 stays 18.
     */
    private fun focusPoint(point: LatLng, preserveZoom: Boolean) {
        val targetZoom = if (preserveZoom) {
            map.cameraPosition?.zoom?.coerceAtLeast(DEFAULT_ZOOM) ?: DEFAULT_ZOOM
        } else {
            DEFAULT_ZOOM
        }
        map.animateCamera(
            CameraUpdateFactory.newLatLngZoom(point, targetZoom),
            CAMERA_ANIM_MS,
            null
        )
    }

    /**
     * Sends the mode as an int 0–2 to Flutter under the key "mode".
     */
    private fun notifyTrackingModeChanged() {
        channel.invokeMethod("onTrackingModeChanged", mapOf("mode" to trackingMode))
    }

    /**
     * Returns a latitude offset in metre-scale units for inputs given relative to the reference
     * point (105, 35); wgs84ToGcj02 turns it into degrees.
     */
    private fun transformLatitude(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(
            Math.abs(x)
        )
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    /**
     * The longitude counterpart of transformLatitude, taking the same relative inputs.
     */
    private fun transformLongitude(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(
            Math.abs(x)
        )
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0
        return ret
    }

    // Converts WGS-84 coordinates to GCJ-02; points outside China are returned unchanged.
    private fun wgs84ToGcj02(lat: Double, lng: Double): Pair<Double, Double> {
        if (outOfChina(lat, lng)) return lat to lng
        // Both offsets are computed from the original WGS-84 point before either is applied.
        var dLat = transformLatitude(lng - 105.0, lat - 35.0)
        var dLng = transformLongitude(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * Math.PI
        var magic = Math.sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = Math.sqrt(magic)
        // Divides by the local radii of curvature for this latitude, scaled by π/180, to turn the
        // offsets into degrees of latitude and longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI)
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI)
        return lat + dLat to lng + dLng
    }

    /**
     * A rectangular latitude/longitude box test; points outside the box skip the shift entirely.
     */
    private fun outOfChina(lat: Double, lng: Double): Boolean {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271
    }

    /**
     * A and EE are used only by wgs84ToGcj02 for converting offsets into degrees. The zoom levels
     * and animation lengths are shared by all camera moves.
     */
    companion object {
        private const val DEFAULT_ZOOM = 16f
        private const val CAMERA_ANIM_MS = 500L
        private const val HEADING_CAMERA_MS = 300L
        private const val MINI_MAP_ZOOM = 17.5f
        private const val A = 6378245.0
        private const val EE = 0.00669342162296594323
    }
}
