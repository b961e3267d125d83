/*
 * Robolectric tests that drive the sync and installation workers through the app's own worker
 * factory against a local backend, which is started and reset before each test and stopped after
 * it. Each sync test first registers a user through the app component and stores a finished local
 * activity. It then runs SyncActivityWorker once and reads the activity's row to compare the
 * worker Result with the stored status and decision. The installation test checks that app start
 * enqueues a single unique registration job. It then checks that, after one success, the
 * registration worker keeps succeeding while the backend is down.
 */
package com.ralvira

import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import backend.LocalBackend
import com.ralvira.sync.RegisterInstallationWorker
import com.ralvira.sync.SyncActivityWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ActivityType
import unnamed.SingletonComponentImpl
import unnamed.SyncScheduler

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
  private val app = ApplicationProvider.getApplicationContext<RalviraApp>()
  private val component = app.generatedComponent() as SingletonComponentImpl

  @Before fun backendUp() { LocalBackend.start(); LocalBackend.reset() }
  @After fun backendDown() = LocalBackend.stop()

  /**
   * Builds the worker with app.workerFactory so it gets the app's dependencies, passes the uuid
   * under the "client_activity_uuid" input key, and blocks on the Result.
   */
  private inline fun <reified W : androidx.work.ListenableWorker> run(uuid: String? = null): Result = runBlocking {
    TestListenableWorkerBuilder<W>(app).setWorkerFactory(app.workerFactory)
      .setInputData(workDataOf("client_activity_uuid" to uuid)).build().startWork().get()
  }

  /** A finished local activity; each point is 10 m north of the one before, 5 s later. */
  private fun activity(uuid: String, points: Int) = runBlocking {
    val id = component.activityRepository.startActivity(ActivityType.WALKING, uuid, "2026-01-01T10:00:00Z")
    // Latitude grows by 0.00009 degrees, about 10 m, per point, and the timestamps step by 5 s:
    // 10:00:00, 10:00:05, 10:00:10 and so on.
    repeat(points) { component.activityRepository.insertPoints(id, 40.0 + it * 0.00009, -3.0, 5f, "2026-01-01T10:00:%02dZ".format(it * 5), false, "p$it", false) }
    // Ends the activity at 10:01:00 with its point count, which leaves the row ready for the sync
    // worker.
    component.activityRepository.markPendingSync(id, "2026-01-01T10:01:00Z", points)
  }

  /**
   * Fails the test with a null-pointer error if no row has that client id.
   */
  private fun row(uuid: String) = runBlocking { component.activityRepository.localDao.findByClientId(uuid)!! }

  @Test fun syncUploadsActivity() {
    runBlocking { component.authRepository.register("eva", "eva@example.org", "pw1234", "pw1234") }
    activity("a-1", 4)
    assertEquals(Result.success(), run<SyncActivityWorker>("a-1"))
    assertEquals("synced" to "accepted", row("a-1").let { it.status to it.decisionStatus })
  }

  @Test fun syncFailsForRejectedAndRetriesWhileBackendDown() {
    runBlocking { component.authRepository.register("fay", "fay@example.org", "pw1234", "pw1234") }
    activity("r-1", 1)
    // A one-point activity is still a successful run of the worker; the backend's verdict shows up
    // only as the row's decision "rejected".
    assertEquals(Result.success(), run<SyncActivityWorker>("r-1"))
    assertEquals("rejected", row("r-1").decisionStatus)
    activity("p-1", 4)
    LocalBackend.stop()
    // With the backend down, a pending row gives retry, while the already rejected row and a call
    // with no uuid give failure instead of retry.
    assertEquals(Result.retry(), run<SyncActivityWorker>("p-1"))
    assertEquals(Result.failure(), run<SyncActivityWorker>("r-1"))
    assertEquals(Result.failure(), run<SyncActivityWorker>())
  }

  @Test fun installationRegisteredOnce() {
    val queued = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncScheduler.INSTALLATION_WORK).get()
    // Exactly one entry, still ENQUEUED, means app start queued the installation work once and
    // nothing has run it yet.
    assertEquals(listOf(WorkInfo.State.ENQUEUED), queued.map { it.state })
    LocalBackend.stop()
    assertEquals(Result.retry(), run<RegisterInstallationWorker>())
    LocalBackend.start()
    assertEquals(Result.success(), run<RegisterInstallationWorker>())
    LocalBackend.stop()
    // After one success the worker succeeds even with the backend stopped, so the registration is
    // remembered locally.
    assertEquals(Result.success(), run<RegisterInstallationWorker>())
  }
}
