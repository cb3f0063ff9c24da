/*
 * Holds tracking settings: server base URL, ids, access token, scan interval in milliseconds and
 * power-saving battery threshold.
 */
package com.example.gpsapp_mobile.tracking

data class TrackingConfig(
    val apiBaseUrl: String,
    val deviceId: String,
    val userId: String,
    val projectId: String,
    val accessToken: String,
    val scanIntervalMs: Long,
    val powerSavingThresholdPercent: Int,
)
