package com.ralvira

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import com.ralvira.data.remote.dto.RegisterRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.ralvira.data.remote.dto.CreateActivityRequest
import unnamed.SingletonComponentImpl

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()
  private val component get() = (rule.activity.application as RalviraApp).generatedComponent() as SingletonComponentImpl

  @Before fun backendUp() { LocalBackend.start(); LocalBackend.reset() }
  @After fun backendDown() = LocalBackend.stop()

  private fun await(done: () -> Boolean) = rule.waitUntil(15_000, done)
  private fun waitFor(text: String, substring: Boolean = false) = await { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
  private fun type(field: String, value: String) = rule.onNodeWithText(field).performTextInput(value)
  private fun click(text: String, substring: Boolean = false) = (hasText(text, substring) and hasClickAction()).let { node ->
    await { rule.onAllNodes(node).fetchSemanticsNodes().size == 1 }
    rule.onNode(node).performClick()
  }
  private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
  private fun open(tab: String, shows: String) { click(tab); waitFor(shows, true) }

  /** Registers [name] on the backend and logs in through the login screen, up to the dashboard. */
  private fun login(name: String) {
    runBlocking { component.authApi.register(RegisterRequest(name, "$name@example.org", "pw1234", "pw1234")) }
    waitFor("Get started"); click("Get started")
    type("Username or email", name); type("Password", "pw1234"); click("Log in")
    waitFor("Activities: ", true)
  }

  @Test fun loginShowsDashboard() {
    login("ann")
    listOf("Activities: 0", "Distance: 0.0 m", "Duration: 0 s", "Rewards: 0", "Pending: 0", "Rejected: 0").forEach { waitFor(it) }
  }

  @Test fun locationPrimerKeepsRefusalThenGoesOn() {
    login("bob")
    click("Start activity"); waitFor("Location"); click("Allow")
    val request = shadowOf(rule.activity).lastRequestedPermission
    rule.runOnUiThread { rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
    waitFor("Permission refused", true)
    shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    click("Allow"); waitFor("Notifications")
  }

  @Test fun settingsShowsProfileLogsOutAndDeletesAccount() {
    login("gus")
    open("Settings", "Username: gus"); waitFor("Email: gus@example.org")
    click("Log out"); waitFor("Create an account")
    type("Username or email", "gus"); type("Password", "pw1234"); click("Log in")
    waitFor("Settings"); open("Settings", "Username: gus")
    type("Username or email to confirm", "nobody"); click("Delete account")
    waitFor("The username or email does not match this account")
    rule.onNodeWithText("Username or email to confirm").performTextClearance()
    type("Username or email to confirm", "gus"); click("Delete account")
    waitFor("Create an account")
    type("Username or email", "gus"); type("Password", "pw1234"); click("Log in")
    waitFor("Invalid credentials")
  }

  @Test fun emptyListsThenFailedCalls() {
    login("hal")
    open("History", "No activities yet"); back()
    open("Wallet", "No ledger entries yet"); back()
    runBlocking { component.remoteApi.createActivity("c-1", CreateActivityRequest("c-1", "walking", "2026-01-01T10:00:00Z")) }
    open("History", "walking 2026-01-01T10:00:00Z")
    LocalBackend.stop()
    click("walking 2026-01-01T10:00:00Z", true); waitFor("Could not load the activity", true); back(); back()
    open("History", "Could not load the history"); back()
    open("Wallet", "Could not load the wallet"); back()
    open("Settings", "Could not load the profile")
  }
}
