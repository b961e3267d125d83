/*
 * Walks the main screens after login: the dashboard counters, a tracked walk with its sync and
 * reward, offline failures, the location permission primer, settings with logout and account
 * deletion, and empty or failing lists. Robolectric creates the tracking service, and the test
 * registers it by hand for binding. Robolectric only records start intents, so forward() hands
 * each one to that service. The upload worker is run directly with the app's worker factory
 * instead of through WorkManager.
 */
package com.ralvira

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import backend.LocalBackend
import com.ralvira.data.remote.dto.CreateActivityRequest
import com.ralvira.data.remote.dto.RegisterRequest
import com.ralvira.service.TrackingService
import com.ralvira.sync.SyncActivityWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SingletonComponentImpl

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()
  private val component get() = app.generatedComponent() as SingletonComponentImpl

  @Before fun backendUp() { LocalBackend.start(); LocalBackend.reset() }
  @After fun backendDown() = LocalBackend.stop()

  /**
   * Waits here allow fifteen seconds, since the tracking and sync steps chain several backend
   * calls.
   */
  private fun await(done: () -> Boolean) = rule.waitUntil(15_000, done)
  private fun waitFor(text: String, substring: Boolean = false) = await { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
  private fun type(field: String, value: String) = rule.onNodeWithText(field).performTextInput(value)
  /**
   * Waits until exactly one clickable node matches, so an ambiguous label fails by timeout instead
   * of clicking the wrong node.
   */
  private fun click(text: String, substring: Boolean = false) = (hasText(text, substring) and hasClickAction()).let { node ->
    await { rule.onAllNodes(node).fetchSemanticsNodes().size == 1 }
    rule.onNode(node).performClick()
  }
  /**
   * Presses back through the activity's dispatcher on the UI thread, as the system back button
   * would.
   */
  private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
  private fun open(tab: String, shows: String) { click(tab); waitFor(shows, true) }

  /** Registers [name] on the backend and logs in through the login screen, up to the dashboard. */
  private fun login(name: String) {
    runBlocking { component.authApi.register(RegisterRequest(name, "$name@example.org", "pw1234", "pw1234")) }
    waitFor("Get started"); click("Get started")
    type("Username or email", name); type("Password", "pw1234"); click("Log in")
    // The dashboard's "Activities: " prefix marks a finished login, whatever the count.
    waitFor("Activities: ", true)
  }

  @Test fun loginShowsDashboard() {
    login("ann")
    listOf("Activities: 0", "Distance: 0.0 m", "Duration: 0 s", "Rewards: 0", "Pending: 0", "Rejected: 0").forEach { waitFor(it) }
  }

  private val app get() = rule.activity.application as RalviraApp
  /**
   * Set only by startWalk, so forward() and finishAndSync() work only in tests that start a walk
   * first.
   */
  private lateinit var service: TrackingService

  /** Forwards the screen's next start intent to the service (Robolectric only records it). */
  private fun forward() { await { shadowOf(app).peekNextStartedService() != null }; service.onStartCommand(shadowOf(app).nextStartedService, 0, 1) }

  /** Logs in and starts a walk through the primers and the picker, up to the running state. */
  private fun startWalk(name: String) {
    // Granting these up front lets each primer's Allow button pass straight on.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    service = Robolectric.buildService(TrackingService::class.java).create().get()
    // The screen's bindService then receives this instance's binder, so UI and test observe one
    // service.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TrackingService::class.java), service.onBind(null))
    login(name)
    click("Start activity"); click("Allow"); waitFor("Notifications"); click("Allow"); click("Walking")
    forward(); shadowOf(app).clearStartedServices() // the bind's intent
    waitFor("Status: running")
  }

  /** Finishes the walk, checks its upload is scheduled and runs that work. */
  private fun finishAndSync() {
    click("Finish"); forward(); waitFor("Waiting to sync")
    // This is the uuid the screen generated, read back from the service's published state.
    val uuid = service.state.value.clientActivityUuid!!
    // single() requires exactly one unique upload for this uuid, and it must still be ENQUEUED
    // rather than already run.
    assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync_activity_$uuid").get().single().state)
    // Runs the worker in place with the app's factory, so it gets the component's repository, and
    // blocks until it finishes.
    TestListenableWorkerBuilder<SyncActivityWorker>(app).setWorkerFactory(app.workerFactory)
      .setInputData(workDataOf("client_activity_uuid" to uuid)).build().startWork().get()
  }

  @Test fun walkIsSyncedThenListedAndPaid() {
    startWalk("ivy")
    val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    await { locations.locationUpdateListeners.isNotEmpty() }
    // Five fixes 0.0003 degrees of latitude apart, roughly 33.4 m each, and ten seconds apart. The
    // four legs add up to about 133.4 m, shown as the 133 m awaited below.
    repeat(5) { i ->
      locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 52.0 + i * 0.0003; longitude = 13.0; accuracy = 5f; time = i * 10_000L; elapsedRealtimeNanos = (i + 1) * 10_000_000_000L
      })
    }
    waitFor("Distance: 133 m")
    click("Pause"); forward(); waitFor("Status: paused")
    click("Resume"); forward(); waitFor("Status: running")
    finishAndSync()
    waitFor("Synced: accepted"); waitFor("Reward: 1")
    click("Home"); waitFor("Activities: 1")
    open("History", "walking "); click("walking", true); waitFor("Decision: accepted"); back(); back()
    open("Wallet", "Balance: 1"); waitFor("reward: 1")
  }

  @Test fun offlineWalkFailsToSyncAndDashboardFails() {
    startWalk("joe")
    // With the backend down before finish, the upload attempt fails and the dashboard cannot load.
    LocalBackend.stop()
    finishAndSync()
    waitFor("Sync failed, it will be retried")
    click("Home"); waitFor("Could not load the dashboard", true)
  }

  @Test fun locationPrimerKeepsRefusalThenGoesOn() {
    login("bob")
    click("Start activity"); waitFor("Location"); click("Allow")
    val request = shadowOf(rule.activity).lastRequestedPermission
    // Robolectric records the request but never answers it, so the denial is delivered by hand.
    rule.runOnUiThread { rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
    waitFor("Permission refused", true)
    // Once the permission is granted, the same Allow button moves on to the notification primer.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    click("Allow"); waitFor("Notifications")
  }

  @Test fun settingsShowsProfileLogsOutAndDeletesAccount() {
    login("gus")
    open("Settings", "Username: gus"); waitFor("Email: gus@example.org")
    click("Log out"); waitFor("Create an account")
    type("Username or email", "gus"); type("Password", "pw1234"); click("Log in")
    waitFor("Settings"); open("Settings", "Username: gus")
    // A confirmation that matches neither the name nor the email must keep the account and show
    // the mismatch error.
    type("Username or email to confirm", "nobody"); click("Delete account")
    waitFor("The username or email does not match this account")
    rule.onNodeWithText("Username or email to confirm").performTextClearance()
    type("Username or email to confirm", "gus"); click("Delete account")
    waitFor("Create an account")
    type("Username or email", "gus"); type("Password", "pw1234"); click("Log in")
    // After deletion the old credentials fail with the same message as a wrong password.
    waitFor("Invalid credentials")
  }

  @Test fun emptyListsThenFailedCalls() {
    login("hal")
    open("History", "No activities yet"); back()
    open("Wallet", "No ledger entries yet"); back()
    // Creates one activity directly through the API, so History lists a row made of the type and
    // the start time.
    runBlocking { component.remoteApi.createActivity("c-1", CreateActivityRequest("c-1", "walking", "2026-01-01T10:00:00Z")) }
    open("History", "walking 2026-01-01T10:00:00Z")
    // The backend stops after the list has loaded, so the detail, history, wallet and settings
    // screens each then show their load error.
    LocalBackend.stop()
    click("walking 2026-01-01T10:00:00Z", true); waitFor("Could not load the activity", true); back(); back()
    open("History", "Could not load the history"); back()
    open("Wallet", "Could not load the wallet"); back()
    open("Settings", "Could not load the profile")
  }
}
