package com.example.gpsapp_mobile.tracking

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackingConfigStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = TrackingConfigStore(context)
    private val preferences = context.getSharedPreferences("gpsapp_tracking", Context.MODE_PRIVATE)
    private val config = TrackingConfig("https://api.test", "device", "user", "project", "token", 30_000L, 20)

    private fun point(id: String) =
        PendingUploadPoint(id, "user", "project", "2026-12-18T00:00:00Z", 31.2, 121.4, null, null, 0.5, true)

    @Test
    fun syncSnapshotShowsFlushesFailuresAndKeepsTheLastReplay() {
        store.appendPendingUpload(point("1"))
        val before = System.currentTimeMillis()
        store.recordFlushSuccess(3, 2)
        val after = System.currentTimeMillis()
        store.recordFlushFailure("x".repeat(300))
        val failed = store.nativeSyncSnapshot()
        assertEquals(1, failed.pendingCount)
        assertEquals(3, failed.lastFlushedCount)
        assertTrue(failed.lastFlushedAtEpochMs in before..after)
        assertEquals(2, failed.lastReplayCount)
        assertEquals(failed.lastFlushedAtEpochMs, failed.lastReplayAtEpochMs)
        assertEquals("x".repeat(240), failed.lastErrorMessage)

        store.recordFlushSuccess(1)
        val flushed = store.nativeSyncSnapshot()
        assertEquals(1, flushed.lastFlushedCount)
        assertNull(flushed.lastErrorMessage)
        assertEquals(2, flushed.lastReplayCount)
        assertEquals(failed.lastReplayAtEpochMs, flushed.lastReplayAtEpochMs)
    }

    @Test
    fun configLoadsAsSavedWithItsRules() {
        store.save(config.copy(powerSavingThresholdPercent = 80))
        assertEquals(config.copy(powerSavingThresholdPercent = 50), store.load())
        preferences.edit().remove("scan_interval_ms").apply()
        assertEquals(TrackingConfigStore.DEFAULT_SCAN_INTERVAL_MS, store.load()!!.scanIntervalMs)

        store.save(config.copy(accessToken = " "))
        assertNull(store.load())
    }

    @Test
    fun uploadQueueKeepsTheNewest500AndDropsBadEntries() {
        store.savePendingUploads((1..500).map { point("$it") })
        store.appendPendingUpload(point("501"))
        val queue = store.loadPendingUploads()
        assertEquals(500, store.pendingUploadCount())
        assertEquals(point("2"), queue.first()) // absent optional numbers read back as null
        assertEquals(point("501"), queue.last())

        store.savePendingUploads(listOf(point(""), point("1")))
        assertEquals(listOf(point("1")), store.loadPendingUploads())

        preferences.edit().putString("pending_uploads", "{not json").apply()
        assertEquals(0, store.pendingUploadCount())
    }

    @Test
    fun clearEnabledClearsOnlyTheFlag() {
        store.save(config)
        store.appendPendingUpload(point("1"))
        assertTrue(store.isEnabled())
        store.clearEnabled()
        assertFalse(store.isEnabled())
        assertEquals(config, store.load())
        assertEquals(1, store.pendingUploadCount())
    }
}
