package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Checks the saved session once: home when the backend accepts it, login when the check fails, else onboarding. */
class SplashViewModel(sessionStore: SessionStore, authRepository: AuthRepository) : ViewModel() {
    /** The route to leave the splash for; null while the check runs. */
    val route = MutableStateFlow<String?>(null)

    init {
        viewModelScope.launch {
            sessionStore.prepare()
            route.value = if (sessionStore.tokenState.token.value == null) {
                "onboarding"
            } else {
                authRepository.checkSession()
                // A failed check has cleared the saved token.
                if (sessionStore.tokenState.token.value == null) "login" else "home"
            }
        }
    }
}

/** Runs the account calls of the login, register, forgot and reset screens. */
class AuthViewModel(private val repository: AuthRepository) : ViewModel() {
    var busy by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /** Runs one call at a time: success runs [onSuccess], an error's message is shown. */
    fun submit(call: suspend AuthRepository.() -> AuthResult, onSuccess: () -> Unit) {
        if (busy) return
        busy = true
        error = null
        viewModelScope.launch {
            when (val result = repository.call()) {
                is AuthResult.Success -> onSuccess()
                is AuthResult.Error -> error = result.message
            }
            busy = false
        }
    }
}
