/*
 * Describes one location fix awaiting upload: client event id, user, project, timestamp text,
 * coordinates, offline flag, and optional accuracy, speed, battery and map coordinates.
 */
package com.example.gpsapp_mobile.tracking

data class PendingUploadPoint(
    val clientEventId: String,
    val userId: String,
    val projectId: String,
    val recordedAt: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double?,
    val speed: Double?,
    val batteryLevel: Double?,
    val isOffline: Boolean,
    val mapLatitude: Double? = null,
    val mapLongitude: Double? = null,
)
