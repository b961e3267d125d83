/*
 * Wraps each remote authentication call and turns its response or exception into an AuthResult or
 * a nullable Profile, so callers never have to catch anything except cancellation. Register and
 * login go through parseSessionResponse, which saves the returned token and then runs
 * checkSession. Logout and a successful account deletion clear the session in the same order:
 * sessionStore.prepare(), then removing "auth_token" from its preferences, then publishing null on
 * tokenState. The API, the session store, the token checker and the listener are all shared with
 * the caller.
 */
package unnamed

import com.ralvira.data.remote.dto.*
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

class AuthRepository(
    val api: AuthApi,
    val sessionStore: SessionStore,
    val tokenChecker: TokenChecker,
    val listener: SessionListener,
) {
    suspend fun register(username: String, email: String, password: String, confirmPassword: String): AuthResult {
        // Any exception but a cancellation becomes AuthResult.Error with its message, or the
        // fallback when the message is null.
        return runCatching {
            val response = api.register(RegisterRequest(username, email, password, confirmPassword))
            parseSessionResponse(response, "Registration failed")
        }.onFailure { if (it is CancellationException) throw it }.getOrElse { AuthResult.Error(it.message ?: "Registration failed") }
    }

    /**
     * Works the same way as register: a payload that has data becomes a stored session, and
     * anything else becomes an Error whose fallback text is "Login failed".
     */
    suspend fun login(identifier: String, password: String): AuthResult {
        return runCatching {
            val response = api.login(LoginRequest(identifier, password))
            parseSessionResponse(response, "Login failed")
        }.onFailure { if (it is CancellationException) throw it }.getOrElse { AuthResult.Error(it.message ?: "Login failed") }
    }

    suspend fun logout() {
        // Any failure of the server call is discarded, and the local session is cleared in either
        // case.
        runCatching { api.logout() }
        // prepare() runs before preferences.value is read, both here and in deleteAccount.
        sessionStore.prepare()
        sessionStore.preferences.value.edit().remove("auth_token").apply()
        sessionStore.tokenState.publish(null)
    }

    suspend fun checkSession() {
        // A validation failure never propagates; the listener is notified instead. A cancellation
        // propagates and keeps the session.
        runCatching { tokenChecker.validate() }
            .onFailure { if (it is CancellationException) throw it; listener.onSessionCheckFailed() }
    }

    suspend fun fetchProfile(): Profile? {
        return runCatching {
            val response = api.fetchProfile()
            // A null payload or any failure but a cancellation yields null.
            response.data
                ?.let { Profile(it.id, it.username, it.email) }
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
    }

    suspend fun deleteAccount(identifier: String): AuthResult {
        return runCatching {
            // A new random UUID is sent on every call, so two attempts never share an id.
            val response = api.deleteAccount(UUID.randomUUID().toString(), DeleteAccountRequest(identifier))
            // The local token is cleared only when the server reports success, so a refused
            // deletion keeps the user signed in.
            if (response.success) {
                sessionStore.prepare()
                sessionStore.preferences.value.edit().remove("auth_token").apply()
                sessionStore.tokenState.publish(null)
                AuthResult.Success(null)
            } else {
                AuthResult.Error(response.message ?: "Delete failed")
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrElse { AuthResult.Error(it.message ?: "Delete failed") }
    }

    suspend fun resetPassword(username: String, password: String, confirmPassword: String, totpCode: String): AuthResult {
        return runCatching {
            val response = api.resetPassword(ResetPasswordRequest(username, password, confirmPassword, totpCode))
            if (response.success) {
                AuthResult.Success(null)
            } else {
                AuthResult.Error(response.message ?: "Reset failed")
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrElse { AuthResult.Error(it.message ?: "Reset failed") }
    }

    suspend fun sendRequest(message: String): AuthResult {
        return runCatching {
            // The message string is sent as the only field of a ForgotPasswordRequest.
            val response = api.send(ForgotPasswordRequest(message))
            if (response.success) {
                AuthResult.Success(null)
            } else {
                AuthResult.Error(response.message ?: "Request failed")
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrElse { AuthResult.Error(it.message ?: "Request failed") }
    }

    /**
     * When data is null, the result is the server message or the caller's fallback. The token is
     * saved before checkSession runs, so the validation sees the new session. A failed check only
     * notifies the listener and still returns Success. For example, a session with a null user
     * returns Success(null).
     */
    private suspend fun parseSessionResponse(response: ApiResponse<AuthTokenData>, fallback: String): AuthResult {
        val session = response.data ?: return AuthResult.Error(response.message ?: fallback)
        sessionStore.saveToken(session.token)
        val profile = session.user?.let { Profile(it.id, it.username, it.email) }
        checkSession()
        return AuthResult.Success(profile)
    }
}
