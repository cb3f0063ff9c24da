package com.example.gpsapp_mobile.tracking

/**
 * Data class, so equality compares every field, including lastErrorMessage.
 */
data class NativeSyncSnapshot(
    val pendingCount: Int,
    val lastFlushedCount: Int,
    val lastFlushedAt: Long,
    val lastReplayCount: Int,
    val lastReplayAt: Long,
    val lastErrorMessage: String?,
)
