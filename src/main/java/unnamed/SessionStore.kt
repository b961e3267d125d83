package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/** The saved session: the bearer token under "auth_token", published to observers. */
class SessionStore(private val context: Context) {
    val preferences: Lazy<SharedPreferences> = lazy { context.getSharedPreferences("session", Context.MODE_PRIVATE) }
    val tokenState = TokenState()

    /** Loads the preferences off the main thread and publishes the saved token. */
    suspend fun prepare() {
        tokenState.publish(withContext(Dispatchers.IO) { preferences.value.getString("auth_token", null) })
    }

    suspend fun saveToken(token: String) {
        prepare()
        preferences.value.edit().putString("auth_token", token).apply()
        tokenState.publish(token)
    }
}

class TokenState {
    private val state = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = state.asStateFlow()

    fun publish(token: String?) {
        state.value = token
    }
}

/** Asks the backend whose token is saved; throws when it refuses the token. */
class TokenChecker(private val api: AuthApi) {
    suspend fun validate(): Profile {
        val response = api.fetchProfile()
        val user = response.data ?: throw IllegalStateException(response.message ?: "Session refused")
        return Profile(user.id, user.username, user.email)
    }
}

/** A failed session check ends the session. */
class SessionListener(private val sessionStore: SessionStore) {
    suspend fun onSessionCheckFailed() {
        sessionStore.prepare()
        sessionStore.preferences.value.edit().remove("auth_token").apply()
        sessionStore.tokenState.publish(null)
    }
}

sealed class AuthResult {
    data class Success(val profile: Profile?) : AuthResult()
    data class Error(val message: String) : AuthResult()
}

data class Profile(val id: Long, val username: String, val email: String)
