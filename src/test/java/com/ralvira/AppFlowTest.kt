/*
 * Drives the app's start, register, login, password-reset and session flows end to end under
 * Robolectric, against a local backend that each test starts and resets. Setup calls reach the
 * backend or the session directly through the component's API, repository or store. The UI is then
 * exercised by typing into and clicking labelled nodes, and each test ends by waiting for one
 * screen's text. restart() closes the activity and launches a new one, so the splash's session
 * check runs again.
 */
package com.ralvira

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import backend.LocalBackend
import com.ralvira.data.remote.dto.RegisterRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.SingletonComponentImpl

@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()
  /**
   * Reads the component from the running application, so setup calls share the very store and APIs
   * the screens use.
   */
  private val component get() = rule.activity.application.let { (it as RalviraApp).generatedComponent() as SingletonComponentImpl }

  @Before fun backendUp() { LocalBackend.start(); LocalBackend.reset() }
  @After fun backendDown() = LocalBackend.stop()

  /**
   * Polls for up to ten seconds until some node carries this text; waitUntil fails the test when
   * the time runs out.
   */
  private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
  private fun type(field: String, value: String) = rule.onNodeWithText(field).performTextInput(value)
  private fun click(text: String) = rule.onNodeWithText(text).performClick()
  /**
   * Creates the account directly through the API, skipping the register screen.
   */
  private fun account(name: String, password: String) = runBlocking { component.authApi.register(RegisterRequest(name, "$name@example.org", password, password)) }

  /** A new activity after the old one is closed, as after a restart of the app. */
  private fun restart() { rule.activityRule.scenario.close(); ActivityScenario.launch(MainActivity::class.java) }

  @Test fun startShowsSplashThenOnboarding() {
    // With the clock paused, the splash stays visible long enough to assert it. Turning the clock
    // back on lets the session check finish.
    rule.mainClock.autoAdvance = false
    restart()
    rule.onNodeWithText("Checking your session…").assertExists()
    rule.mainClock.autoAdvance = true
    waitFor("Welcome to Ralvira")
    rule.onNodeWithText("Checking your session…").assertDoesNotExist()
  }

  @Test fun register() {
    waitFor("Get started"); click("Get started"); click("Create an account")
    type("Username", "ana"); type("Email", "ana@example.org"); type("Password", "secret1"); type("Confirm password", "secret1")
    click("Register")
    waitFor("Home")
  }

  @Test fun loginShowsBackendErrorThenSucceeds() {
    account("ben", "right1")
    waitFor("Get started"); click("Get started")
    type("Username or email", "ben"); type("Password", "wrong")
    click("Log in")
    waitFor("Invalid credentials")
    rule.onNodeWithText("Password").performTextClearance()
    type("Password", "right1"); click("Log in")
    waitFor("Home")
  }

  @Test fun forgotAndResetPassword() {
    account("cleo", "old111")
    waitFor("Get started"); click("Get started"); click("Forgot password?")
    type("Username or email", "cleo"); click("Send code")
    waitFor("Choose a new password")
    type("Username", "cleo"); type("New password", "new222"); type("Repeat new password", "new222")
    type("Code", LocalBackend.lastResetCode!!); click("Reset password")
    waitFor("Welcome back")
    type("Username or email", "cleo"); type("Password", "new222"); click("Log in")
    waitFor("Home")
  }

  @Test fun restartWithSavedSessionSkipsToHome() {
    // Goes through the repository rather than the raw API, so the restarted activity finds a saved
    // session and skips to Home.
    runBlocking { component.authRepository.register("dan", "dan@example.org", "pw1234", "pw1234") }
    restart()
    waitFor("Home")
  }

  @Test fun failedSessionCheckReturnsToLogin() {
    // The backend has never issued this token, so the check after the restart is expected to fail
    // and end on the login screen without Home.
    runBlocking { component.sessionStore.saveToken("stale-token") }
    restart()
    waitFor("Welcome back")
    rule.onNodeWithText("Home").assertDoesNotExist()
  }
}
