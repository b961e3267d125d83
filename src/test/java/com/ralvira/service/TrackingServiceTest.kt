/*
 * Robolectric tests that start TrackingService with intents and feed it simulated GPS fixes
 * through the shadow LocationManager. They check its state flow, the Room row and points written
 * through the activity repository, and the work queued in WorkManager. Setup grants fine location
 * and installs the test WorkManager. Because the service stores fixes and row changes
 * asynchronously, the helpers idle the main looper and poll until a condition holds rather than
 * asserting at once. The tests cover starting and going foreground, storing and flagging fixes,
 * leaving pause time out of the elapsed time, finishing, resuming an active row, refusing a second
 * start, and the per-sample plausibility checks.
 */
package com.ralvira.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.room.util.performSuspending
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.ralvira.RalviraApp
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ActivityPoint
import unnamed.ActivityType
import unnamed.IdQuery
import unnamed.SingletonComponentImpl
import unnamed.TrackingStatus

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
  private val app = ApplicationProvider.getApplicationContext<RalviraApp>()
  private val repo get() = (app.generatedComponent() as SingletonComponentImpl).activityRepository
  /**
   * Counts fixes so each gets an elapsedRealtimeNanos 2 s after the previous one.
   */
  private var fixCount = 0L

  @Before fun setUp() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
  }

  /**
   * Polls up to 1000 rounds, each idling the main looper and then sleeping 5 ms, so it waits
   * roughly 5 s of wall time before throwing AssertionError.
   */
  private fun until(what: () -> Boolean) {
    repeat(1000) {
      shadowOf(Looper.getMainLooper()).idle()
      if (what()) return
      Thread.sleep(5)
    }
    throw AssertionError("condition not reached")
  }

  /**
   * With uuid null the intent carries no extras, which is the path a system restart takes;
   * otherwise it carries the uuid, the type and a fixed start time.
   */
  private fun start(uuid: String? = "a1", type: String = "walking"): TrackingService {
    val intent = Intent(app, TrackingService::class.java)
    if (uuid != null) intent.putExtra("client_activity_uuid", uuid).putExtra("activity_type", type)
      .putExtra("started_at", "2026-01-01T10:00:00Z")
    return Robolectric.buildService(TrackingService::class.java, intent).create().startCommand(0, 1).get()
  }

  /**
   * Waits for RUNNING and for a registered location listener, so fixes simulated afterwards reach
   * the service.
   */
  private fun running(uuid: String = "a1", type: String = "walking") = start(uuid, type).also { s ->
    until { s.state.value.status == TrackingStatus.RUNNING && lm().locationUpdateListeners.isNotEmpty() }
  }

  private fun lm() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

  /**
   * Delivers a bare action intent straight to onStartCommand with start id 2.
   */
  private fun send(service: TrackingService, action: String) = service.onStartCommand(Intent(action), 0, 2)

  private fun row(uuid: String = "a1") = runBlocking { repo.localDao.findByClientId(uuid) }

  @Suppress("UNCHECKED_CAST")
  private fun points(id: Long) =
    runBlocking { performSuspending(repo.localDao.db, true, false, IdQuery(2, id)) } as List<ActivityPoint>

  /** Feeds one fix through LocationManager and waits until it is stored; returns its flag. */
  private fun fix(s: TrackingService, lat: Double, seconds: Double, accuracy: Float = 5f, lon: Double = 13.0): Boolean {
    val id = s.state.value.activityId!!
    // The point count is taken before the fix so the wait below ends only when this fix has been
    // written.
    val stored = points(id).size
    val location = Location(LocationManager.GPS_PROVIDER).apply {
      // The fix time is the given seconds in milliseconds, so a test controls time order and speed
      // exactly.
      latitude = lat; longitude = lon; this.accuracy = accuracy; time = (seconds * 1000).toLong()
      elapsedRealtimeNanos = ++fixCount * 2_000_000_000L
    }
    lm().simulateLocation(location)
    until { points(id).size > stored }
    return points(id).last().flaggedBySensors
  }

  @Test fun startGoesForegroundWithRunningRow() {
    val s = running()
    assertNotNull(shadowOf(s).lastForegroundNotification)
    assertEquals("running", row()!!.status)
    assertEquals("a1", s.state.value.clientActivityUuid)
  }

  @Test fun fixesAreStoredInOrderAndCounted() {
    val s = running()
    // 0.0001 degrees of latitude is about 11.1 m; the third fix is flagged only for its 40 m
    // accuracy.
    assertEquals(false, fix(s, 52.0, 0.0))
    assertEquals(false, fix(s, 52.0001, 10.0))
    assertEquals(true, fix(s, 52.0002, 20.0, accuracy = 40f))
    assertEquals(false, fix(s, 52.0002, 30.0))
    // The unflagged fixes at 52.0, 52.0001 and 52.0002 span about 22.2 m, so the distance settles
    // at 22.
    until { s.state.value.distanceMeters == 22 }
    // The flagged fix still gets a sequence number; sequences run 1 to 4 without a gap.
    assertEquals(listOf(1, 2, 3, 4), points(s.state.value.activityId!!).map { it.sequence })
    until { row()!!.pointsCount == 22 }
    // Advancing the looper's clock by 5 s must push the elapsed time to at least 5 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    assertTrue(s.state.value.elapsedSeconds >= 5)
    // Three fixes at 0,0 with one timestamp trigger auto-pause and add nothing to the 22 m.
    repeat(3) { fix(s, 0.0, 40.0, lon = 0.0) }
    until { s.state.value.autoPaused }
    assertEquals(22, s.state.value.distanceMeters)
  }

  @Test fun pauseTimeIsLeftOut() {
    val s = running()
    // 10 s running, then 60 s paused, then 5 s after resume must give exactly 15 s elapsed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    send(s, TrackingService.ACTION_PAUSE)
    assertEquals(TrackingStatus.PAUSED, s.state.value.status)
    until { row()!!.status == "paused" }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
    send(s, TrackingService.ACTION_RESUME)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    until { row()!!.status == "running" }
    assertEquals(15L, s.state.value.elapsedSeconds)
    // The first fix after resume is stored unflagged.
    assertEquals(false, fix(s, 52.0, 0.0))
  }

  @Test fun finishStoresPendingSyncAndSchedulesUpload() {
    val s = running()
    send(s, TrackingService.ACTION_FINISH)
    // Finish makes the service stop itself; the row must by then be pending sync with an end time.
    until { shadowOf(s).isStoppedBySelf }
    assertEquals("pending_sync", row()!!.status)
    assertNotNull(row()!!.endedAt)
    // The upload is queued as unique work named "sync_activity_" plus the client uuid.
    val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_activity_a1").get()
    assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
  }

  @Test fun restartResumesActiveRow() {
    // An active row stored in the database, with no intent extras, must be picked up with its
    // uuid, its type CYCLING and status RUNNING.
    runBlocking { repo.startActivity(ActivityType.CYCLING, "c1", "2026-01-01T09:00:00Z") }
    val s = start(uuid = null)
    until { s.state.value.clientActivityUuid == "c1" }
    assertEquals(ActivityType.CYCLING, s.state.value.activityType)
    assertEquals(TrackingStatus.RUNNING, s.state.value.status)
  }

  @Test fun noRowAndNoExtrasStops() {
    val s = start(uuid = null)
    // With neither an active row nor extras the service stops itself and creates no row.
    until { shadowOf(s).isStoppedBySelf }
    assertNull(runBlocking { repo.localDao.getActive() })
  }

  @Test fun secondStartIsRefused() {
    val s = running()
    // Advances 3 s so elapsedSeconds is nonzero and its reset to 0 is visible.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    s.onStartCommand(Intent(app, TrackingService::class.java).putExtra("client_activity_uuid", "b2")
      .putExtra("activity_type", "cycling").putExtra("started_at", "2026-01-01T11:00:00Z"), 0, 2)
    // The second start has run once the state is set anew; it tracks the active row again.
    until { s.state.value.elapsedSeconds == 0L }
    assertEquals("a1", s.state.value.clientActivityUuid)
    // The refused start writes no row for its uuid.
    assertNull(row("b2"))
  }

  @Test fun sampleChecks() {
    val s = running()
    assertEquals(false, fix(s, 52.0, 0.0))
    // Each labelled fix is flagged for the reason in its label; the first unflagged fix at 52.0,
    // time 0, is the reference.
    assertEquals("zero coordinates", true, fix(s, 0.0, 5.0, lon = 0.0))
    // 26 m accuracy is flagged while 25 m below is not, so 25 m itself is allowed.
    assertEquals("accuracy over 25 m", true, fix(s, 52.0001, 10.0, accuracy = 26f))
    assertEquals("timestamp order", true, fix(s, 52.0001, 0.0))
    assertEquals("gps jump", true, fix(s, 52.003, 2.0))
    // 0.0001 degrees, about 11.1 m, in 1 s after the first fix is about 40 km/h, above the walking
    // ceiling.
    assertEquals("walking speed ceiling", true, fix(s, 52.0001, 1.0))
    assertEquals(false, fix(s, 52.0001, 10.0, accuracy = 25f))
    // Only the unflagged fixes at 52.0 and 52.0001 count, about 11.1 m, shown as 11.
    until { s.state.value.distanceMeters == 11 }
  }

  @Test fun cyclingSpeedCeiling() {
    val s = running("c1", "cycling")
    assertEquals(false, fix(s, 52.0, 0.0))
    // The same 11.1 m in 1 s, about 40 km/h, is allowed for cycling.
    assertEquals("40 km/h", false, fix(s, 52.0001, 1.0))
    // A further 11.1 m in 0.5 s is about 80 km/h and is flagged.
    assertEquals("80 km/h", true, fix(s, 52.0002, 1.5))
  }
}
