/*
 * Holds the pending count, the last flush and replay counts with epoch-millisecond times, and an
 * optional error message.
 */
package com.example.gpsapp_mobile.tracking

data class NativeSyncSnapshot(
    val pendingCount: Int,
    val lastFlushedCount: Int,
    val lastFlushedAtEpochMs: Long,
    val lastReplayCount: Int,
    val lastReplayAtEpochMs: Long,
    val lastErrorMessage: String?,
)
