/*
 * Tests of AuthRepository against the local backend, built fresh for each test with a Retrofit
 * client from ApiClient and one SessionStore shared by the client and the repository. Each test
 * checks both the result values and the session left behind. That session is read from the raw
 * "auth_token" preference and from the store's token state. The tests cover register, login,
 * logout, session check, profile, account deletion and the password reset flow, whose code is read
 * back from the backend.
 */
package unnamed

import android.app.Application
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryTest {
    private lateinit var store: SessionStore
    private lateinit var repo: AuthRepository
    /**
     * A getter, so each read sees the preference as it is now.
     */
    private val token get() = store.preferences.value.getString("auth_token", null)

    @Before fun setUp() {
        LocalBackend.start()
        LocalBackend.reset()
        val context = RuntimeEnvironment.getApplication()
        store = SessionStore(context)
        val api = ApiClient.retrofit(context, store).create(AuthApi::class.java)
        repo = AuthRepository(api, store, TokenChecker(api), SessionListener(store))
    }

    @After fun tearDown() = LocalBackend.stop()

    private fun register() = runBlocking { repo.register("ana", "ana@example.org", "secret1", "secret1") }

    @Test fun registerSavesSession() {
        val result = register() as AuthResult.Success
        assertEquals("ana", result.profile!!.username)
        assertNotNull(token)
        // The in-memory token state must match the saved preference.
        assertEquals(token, store.tokenState.token.value)
        // A second registration with a taken username is refused with this message.
        assertEquals(AuthResult.Error("Username already taken"), runBlocking { repo.register("ana", "b@example.org", "x", "x") })
    }

    @Test fun loginAndWrongPassword() = runBlocking {
        register()
        repo.logout()
        assertEquals(AuthResult.Error("Invalid credentials"), repo.login("ana", "wrong"))
        // After logout, a wrong password leaves no token saved.
        assertNull(token)
        // The email works as the login identifier just as the username does.
        assertEquals("ana@example.org", (repo.login("ana@example.org", "secret1") as AuthResult.Success).profile!!.email)
        assertNotNull(token)
    }

    @Test fun logoutEndsSession() = runBlocking {
        register()
        val old = token
        repo.logout()
        assertNull(token)
        assertNull(store.tokenState.token.value)
        // Restoring the old token after logout gives no profile, so the backend no longer accepts
        // it.
        store.saveToken(old!!)
        assertNull(repo.fetchProfile())
    }

    @Test fun checkSession() = runBlocking {
        register()
        repo.checkSession()
        assertNotNull(token)
        store.saveToken("unknown")
        // Checking a session whose token the backend does not know clears the saved token.
        repo.checkSession()
        assertNull(token)
    }

    @Test fun fetchProfile() = runBlocking {
        assertNull(repo.fetchProfile())
        register()
        // After a reset, the first registered user gets id 1.
        assertEquals(Profile(1, "ana", "ana@example.org"), repo.fetchProfile())
    }

    @Test fun deleteAccount() = runBlocking {
        register()
        // A confirmation that names neither this username nor this email is refused and keeps the
        // session.
        assertEquals(AuthResult.Error("The username or email does not match this account"), repo.deleteAccount("bob"))
        assertNotNull(token)
        assertEquals(AuthResult.Success(null), repo.deleteAccount("ana"))
        // Deleting the account clears the token, and the old password no longer logs in.
        assertNull(token)
        assertTrue(repo.login("ana", "secret1") is AuthResult.Error)
    }

    @Test fun forgotAndResetPassword() = runBlocking {
        register()
        assertEquals(AuthResult.Error("No account with that username or email"), repo.sendRequest("bob"))
        assertEquals(AuthResult.Success(null), repo.sendRequest("ana@example.org"))
        // The backend keeps the last reset code it issued, so the test reads it instead of
        // receiving a mail.
        val code = LocalBackend.lastResetCode!!
        assertEquals(AuthResult.Error("Passwords do not match"), repo.resetPassword("ana", "new1", "new2", code))
        assertEquals(AuthResult.Success(null), repo.resetPassword("ana", "new1", "new1", code))
        // A code works once; reusing it after a successful reset fails.
        assertEquals(AuthResult.Error("Invalid or expired code"), repo.resetPassword("ana", "new3", "new3", code))
        assertTrue(repo.login("ana", "new1") is AuthResult.Success)
    }
}
