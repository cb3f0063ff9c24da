/*
 * Keeps tracking settings, an offline queue of location points waiting to upload, and the result
 * of the last upload attempt, all in one private SharedPreferences file. save writes the
 * connection settings and sets the enabled flag. load rebuilds the settings only when all five
 * strings are present. The pending queue is stored as one JSON array string, so each append reads,
 * decodes, extends and rewrites the whole queue. recordFlushSuccess and recordFlushFailure update
 * status fields, which nativeSyncSnapshot reads back along with the current queue size.
 */
package com.example.gpsapp_mobile.tracking

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class TrackingConfigStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Every call sets enabled to true, so clearEnabled is the only shown way to turn it off.
     * Because apply writes in the background, the values are visible through this preferences
     * object at once but reach disk later.
     */
    fun save(config: TrackingConfig) {
        preferences.edit()
            .putString(KEY_API_BASE_URL, config.apiBaseUrl)
            .putString(KEY_DEVICE_ID, config.deviceId)
            .putString(KEY_USER_ID, config.userId)
            .putString(KEY_PROJECT_ID, config.projectId)
            .putString(KEY_ACCESS_TOKEN, config.accessToken)
            .putLong(KEY_SCAN_INTERVAL_MS, config.scanIntervalMs)
            .putInt(KEY_POWER_SAVING_THRESHOLD_PERCENT, config.powerSavingThresholdPercent)
            .putBoolean(KEY_ENABLED, true)
            .apply()
    }

    /**
     * Returns null if any of the five strings is missing or blank, so a partly saved config counts
     * as no config rather than one with empty fields.
     */
    fun load(): TrackingConfig? {
        val apiBaseUrl = preferences.getString(KEY_API_BASE_URL, null)
        val deviceId = preferences.getString(KEY_DEVICE_ID, null)
        val userId = preferences.getString(KEY_USER_ID, null)
        val projectId = preferences.getString(KEY_PROJECT_ID, null)
        val accessToken = preferences.getString(KEY_ACCESS_TOKEN, null)
        if (
            apiBaseUrl.isNullOrBlank() ||
            deviceId.isNullOrBlank() ||
            userId.isNullOrBlank() ||
            projectId.isNullOrBlank() ||
            accessToken.isNullOrBlank()
        ) {
            return null
        }
        // The scan interval falls back to 60000 ms when it was never stored. The threshold is
        // clamped, so a stored 80 comes back as 50 and a stored -5 comes back as 0.
        return TrackingConfig(
            apiBaseUrl = apiBaseUrl,
            deviceId = deviceId,
            userId = userId,
            projectId = projectId,
            accessToken = accessToken,
            scanIntervalMs = preferences.getLong(KEY_SCAN_INTERVAL_MS, DEFAULT_SCAN_INTERVAL_MS),
            powerSavingThresholdPercent = preferences
                .getInt(KEY_POWER_SAVING_THRESHOLD_PERCENT, 0)
                .coerceIn(0, 50),
        )
    }

    /**
     * Only the newest 500 points are kept: with 502 in the list, takeLast drops the first two. Map
     * coordinates are written only when non-null, so on load they are absent and come back as
     * null.
     */
    fun savePendingUploads(points: List<PendingUploadPoint>) {
        val array = JSONArray()
        points.takeLast(MAX_PENDING_UPLOADS).forEach { point ->
            array.put(
                JSONObject()
                    .put("clientEventId", point.clientEventId)
                    .put("userId", point.userId)
                    .put("projectId", point.projectId)
                    .put("recordedAt", point.recordedAt)
                    .put("latitude", point.latitude)
                    .put("longitude", point.longitude)
                    .put("accuracy", point.accuracy)
                    .put("speed", point.speed)
                    .put("batteryLevel", point.batteryLevel)
                    .put("isOffline", point.isOffline)
                    .apply {
                        point.mapLatitude?.let { put("mapLatitude", it) }
                        point.mapLongitude?.let { put("mapLongitude", it) }
                    }
            )
        }
        preferences.edit()
            .putString(KEY_PENDING_UPLOADS, array.toString())
            .apply()
    }

    /**
     * An unparsable stored string gives an empty list instead of throwing. Entries that are not
     * objects, or that lack any of the four identifying strings, are skipped one at a time.
     */
    fun loadPendingUploads(): MutableList<PendingUploadPoint> {
        val raw = preferences.getString(KEY_PENDING_UPLOADS, null).orEmpty()
        if (raw.isBlank()) {
            return mutableListOf()
        }
        val parsed = runCatching { JSONArray(raw) }
        if (parsed.isFailure) {
            return mutableListOf()
        }
        val array = parsed.getOrThrow()
        val list = mutableListOf<PendingUploadPoint>()
        for (index in 0 until array.length()) {
            val json = array.optJSONObject(index) ?: continue
            val clientEventId = json.optString("clientEventId")
            val userId = json.optString("userId")
            val projectId = json.optString("projectId")
            val recordedAt = json.optString("recordedAt")
            if (
                clientEventId.isBlank() ||
                userId.isBlank() ||
                projectId.isBlank() ||
                recordedAt.isBlank()
            ) {
                continue
            }
            // A missing latitude or longitude becomes NaN through optDouble, and a missing
            // isOffline defaults to true.
            list.add(
                PendingUploadPoint(
                    clientEventId = clientEventId,
                    userId = userId,
                    projectId = projectId,
                    recordedAt = recordedAt,
                    latitude = json.optDouble("latitude"),
                    longitude = json.optDouble("longitude"),
                    accuracy = json.optNullableDouble("accuracy"),
                    speed = json.optNullableDouble("speed"),
                    batteryLevel = json.optNullableDouble("batteryLevel"),
                    isOffline = json.optBoolean("isOffline", true),
                    mapLatitude = json.optNullableDouble("mapLatitude"),
                    mapLongitude = json.optNullableDouble("mapLongitude"),
                )
            )
        }
        return list
    }

    /**
     * Each call costs a full read and rewrite of the queue. Once 500 points are stored, adding one
     * more drops the oldest when savePendingUploads trims the list.
     */
    fun appendPendingUpload(point: PendingUploadPoint) {
        val current = loadPendingUploads()
        current += point
        savePendingUploads(current)
    }

    /**
     * Decodes the whole stored queue just to count it.
     */
    fun pendingUploadCount(): Int = loadPendingUploads().size

    /**
     * A success clears the last error message. Replay time and count change only when replayCount
     * is above zero, so a plain flush leaves the earlier replay figures in place. Both timestamps
     * use the same now value.
     */
    fun recordFlushSuccess(flushedCount: Int, replayCount: Int = 0) {
        val now = System.currentTimeMillis()
        preferences.edit()
            .putLong(KEY_LAST_FLUSHED_AT, now)
            .putInt(KEY_LAST_FLUSHED_COUNT, flushedCount)
            .remove(KEY_LAST_ERROR_MESSAGE)
            .apply {
                if (replayCount > 0) {
                    putLong(KEY_LAST_REPLAY_AT, now)
                    putInt(KEY_LAST_REPLAY_COUNT, replayCount)
                }
            }
            .apply()
    }

    /**
     * Keeps at most the first 240 characters. A null message is stored as null, which
     * SharedPreferences treats as removing the key.
     */
    fun recordFlushFailure(message: String?) {
        preferences.edit()
            .putString(KEY_LAST_ERROR_MESSAGE, message?.take(240))
            .apply()
    }

    /**
     * A zero count or timestamp means never flushed or never replayed, because zero is the default
     * when those keys are absent.
     */
    fun nativeSyncSnapshot(): NativeSyncSnapshot {
        return NativeSyncSnapshot(
            pendingCount = pendingUploadCount(),
            lastFlushedCount = preferences.getInt(KEY_LAST_FLUSHED_COUNT, 0),
            lastFlushedAtEpochMs = preferences.getLong(KEY_LAST_FLUSHED_AT, 0L),
            lastReplayCount = preferences.getInt(KEY_LAST_REPLAY_COUNT, 0),
            lastReplayAtEpochMs = preferences.getLong(KEY_LAST_REPLAY_AT, 0L),
            lastErrorMessage = preferences.getString(KEY_LAST_ERROR_MESSAGE, null),
        )
    }

    /**
     * Only turns off the flag; the settings and the queue stay stored, so load still returns the
     * config.
     */
    fun clearEnabled() {
        preferences.edit()
            .putBoolean(KEY_ENABLED, false)
            .apply()
    }

    /**
     * Stays false until save has run at least once.
     */
    fun isEnabled(): Boolean = preferences.getBoolean(KEY_ENABLED, false)

    companion object {
        private const val PREFERENCES_NAME = "gpsapp_tracking"
        private const val KEY_API_BASE_URL = "api_base_url"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_SCAN_INTERVAL_MS = "scan_interval_ms"
        private const val KEY_POWER_SAVING_THRESHOLD_PERCENT = "power_saving_threshold_percent"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_PENDING_UPLOADS = "pending_uploads"
        private const val KEY_LAST_FLUSHED_AT = "last_flushed_at"
        private const val KEY_LAST_FLUSHED_COUNT = "last_flushed_count"
        private const val KEY_LAST_ERROR_MESSAGE = "last_error_message"
        private const val KEY_LAST_REPLAY_AT = "last_replay_at"
        private const val KEY_LAST_REPLAY_COUNT = "last_replay_count"
        // Used by load as the interval when none has been stored.
        const val DEFAULT_SCAN_INTERVAL_MS = 60_000L
        private const val MAX_PENDING_UPLOADS = 500
    }
}

/**
 * Returns null when the key is absent or holds JSON null. Otherwise it returns optDouble's result,
 * which is NaN if the value is not numeric.
 */
private fun JSONObject.optNullableDouble(key: String): Double? {
    if (isNull(key)) {
        return null
    }
    return optDouble(key)
}
